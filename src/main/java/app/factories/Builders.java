/*
 * Wraps the given list and start and end bounds in a PersistentListSubList.
 */
package app.factories;

public final class Builders<E> {
    public static PersistentList create(PersistentList list, int start, int end) {
        return new PersistentList.PersistentListSubList<>(list, start, end);
    }
}
