package app.factories

import lists.EmptyPersistentList
import maps.PersistentMaps
import sets.PersistentSets

// Фабрика пустых коллекций

/**
 * Получение immutable [PersistentMap]
 */
fun <K, V> emptyPersistentMap(): PersistentMap<K, V> = PersistentMaps.empty()

/**
 * Получение [MutablePersistentList]
 */
fun <E> emptyPersistentList(): MutablePersistentList<E> = EmptyPersistentList()

/**
 * Получение immutable [PersistentSet]
 */
fun <E> emptyPersistentSet(): MutablePersistentSet<E> = PersistentSets.empty()
