package app.factories

/**
 * Наследник интерфейса [Collection]
 */
interface PersistentCollection<E> : Collection<E>
