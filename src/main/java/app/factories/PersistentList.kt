/*
 * Defines a read-only persistent list and a view class that exposes a slice of another
 * PersistentList without copying, by shifting indices into the backing list.
 */
package app.factories

import bounds.RangeChecks

/**
 * Наследник [List]
 */
interface PersistentList<E> : List<E>, PersistentCollection<E> {

    /**
     * Наследник [AbstractList]
     */
    class PersistentListSubList<E>(
        private val backingList: PersistentList<E>,
        private val fromOffset: Int,
        private val toOffset: Int,
    ) : AbstractList<E>(), PersistentList<E> {

        /**
         * Rejects bounds outside 0..backingList.size before any access.
         */
        init {
            RangeChecks.checkRange(fromOffset, toOffset, backingList.size)
        }

        private var subSize = toOffset - fromOffset

        override fun get(index: Int): E {
            RangeChecks.checkIndex(index, subSize)
            // With fromOffset 3, index 1 reads backingList[4].
            return backingList[fromOffset + index]
        }

        override val size: Int get() = subSize

        override fun subList(fromIndex: Int, toIndex: Int): PersistentList<E> {
            RangeChecks.checkRange(fromIndex, toIndex, subSize)
            // Nested views stack offsets onto the same backing list: subList(1, 3) of a view
            // starting at 3 covers backing indices 4 to 6.
            return PersistentListSubList(
                backingList,
                fromOffset + fromIndex,
                fromOffset + toIndex,
            )
        }
    }
}
