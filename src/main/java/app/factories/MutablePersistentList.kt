/*
 * Each edit method returns a MutablePersistentList rather than Unit or Boolean, and the interface
 * adds no other mutators, so callers use the returned list. Batched edits go through builder(),
 * which gives a MutableList whose build() yields a MutablePersistentList again.
 */
package app.factories

/**
 * Интерфейс [List] c возможностью редактирования
 */
interface MutablePersistentList<E> : PersistentList<E>, PersistentCollection<E> {

    fun add(element: E): MutablePersistentList<E>

    fun add(
        index: Int,
        element: E,
    ): MutablePersistentList<E>

    fun addAll(elements: Collection<E>): MutablePersistentList<E>

    fun builder(): PersistentListBuilder<E>

    fun remove(element: E): MutablePersistentList<E>

    fun removeAt(index: Int): MutablePersistentList<E>

    fun removeAll(elements: Collection<E>): MutablePersistentList<E>

    /**
     * Removes every element for which the predicate returns true.
     */
    fun removeAllMatching(predicate: (E) -> Boolean): MutablePersistentList<E>

    fun set(index: Int, element: E): MutablePersistentList<E>

    /**
     * Наследник [MutableList]
     */
    interface PersistentListBuilder<E> : MutableList<E>, MutableCollection<E> {

        /**
         *  Билдер коллекции
         */
        fun build(): MutablePersistentList<E>
    }
}
