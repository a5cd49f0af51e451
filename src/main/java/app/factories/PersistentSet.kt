package app.factories

/**
 * Наследник [Set]
 */
interface PersistentSet<E> : Set<E>, PersistentCollection<E>
