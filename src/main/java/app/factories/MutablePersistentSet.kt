/*
 * Set counterpart whose add and remove each return a MutablePersistentSet.
 */
package app.factories

/**
 * Наследник неизменяемого [Set]
 */
interface MutablePersistentSet<E> : PersistentSet<E>, PersistentCollection<E> {

    fun add(element: E): MutablePersistentSet<E>

    fun remove(element: E): MutablePersistentSet<E>
}
