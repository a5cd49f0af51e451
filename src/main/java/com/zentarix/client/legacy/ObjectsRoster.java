/*
 * Wraps a list of parcelable, comparable items so it can be filtered, merged, indexed and sent
 * through an Android Parcel. Items reach the list through add, insert, addMatching and addAllFrom,
 * each of which logs a failure and reports it through its return value instead of throwing.
 * Matching in contains, indexOf and remove goes through the elements' equals. The list passed to
 * the constructor is stored as is, so later changes through either reference are seen by both.
 */
package com.zentarix.client.legacy;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import locator.ServiceLocator;
import logging.Logger;

public class ObjectsRoster<T extends Parcelable & Comparable<T>> implements Parcelable, Iterable<T> {
    private static final Logger log = ServiceLocator.get(Logger.class);

    public static final Creator<ObjectsRoster> CREATOR = new Creator<ObjectsRoster>() {
        @Override
        public ObjectsRoster createFromParcel(Parcel source) {
            return new ObjectsRoster(source);
        }

        @Override
        public ObjectsRoster[] newArray(int size) {
            return new ObjectsRoster[size];
        }
    };
    protected final List<T> items;

    public ObjectsRoster() {
        this(new ArrayList<T>());
    }

    public ObjectsRoster(List<T> rawEventsRoster) {
        items = rawEventsRoster;
    }

    @SuppressWarnings("unchecked")
    public ObjectsRoster(Parcel source) {
        // Null elements read from the parcel are skipped by add.
        final Object[] extraItems = source.readParcelableArray(getClass().getClassLoader());
        final List<T> extras = Arrays.asList((T[]) extraItems);
        items = new ArrayList<T>();
        if (extras != null) {
            for (T extra : extras) {
                add(extra, false);
            }
        }
    }

    /**
     * Builds a new roster with the accepted elements in their original order; the elements
     * themselves are shared, not copied.
     */
    public ObjectsRoster<T> filter(Filter<T> filter) {
        ObjectsRoster<T> newRoster = new ObjectsRoster<T>();
        for (int i = 0; i < count(); ++i) {
            if (filter.accept(get(i))) {
                newRoster.add(get(i), false);
            }
        }
        return newRoster;
    }

    /**
     * An index at or past the end appends; a negative index makes the list throw, which is logged,
     * and false is returned.
     */
    public boolean insert(T obj, int i) {
        boolean result = false;
        if (obj != null) {
            try {
                if (i < items.size()) {
                    items.add(i, obj);
                    result = true;
                } else {
                    result = items.add(obj);
                }
            } catch (Exception e) {
                log.error(String.format("Cannot add object to roster! %s", e.getMessage()));
            }
        }

        return result;
    }

    /**
     * Null is ignored and gives false; addFirst puts the object at index 0.
     */
    public boolean add(final T obj, boolean addFirst) {
        boolean result = false;
        if (obj != null) {
            try {
                if (addFirst) {
                    items.add(0, obj);
                    result = true;
                } else {
                    result = items.add(obj);
                }
            } catch (Exception e) {
                log.error(String.format("Cannot add object to roster! %s", e.getMessage()));
            }
        }

        return result;
    }

    /**
     * With addFirst the source roster's own list is reversed in place before the loop, so
     * inserting each accepted element at 0 keeps source order: a, b, c becomes c, b, a and ends up
     * as a, b, c at the front. The source stays reversed afterwards. On an exception the count of
     * elements added so far is returned.
     */
    public int addMatching(final ObjectsRoster<T> objects, boolean addFirst, Filter<T> filter) {
        int count = 0;
        if (objects != null) {
            try {
                if (addFirst) {
                    Collections.reverse(objects.items);
                }

                for (T obj : objects) {
                    if (filter.accept(obj)) {
                        if (addFirst) {
                            items.add(0, obj);
                        } else {
                            items.add(obj);
                        }

                        count += 1;
                    }
                }
            } catch (Exception e) {
                log.error(String.format("Cannot add object list to roster! %s", e.getMessage()));
            }
        }

        return count;
    }

    public int addAllFrom(final ObjectsRoster<T> objects, boolean addFirst, boolean unique, final String logTag) {
        int count = 0;
        if (objects != null) {
            try {
                if (unique) {
                    // contains checks this roster as it grows, so a repeat within the source is
                    // also skipped once its first copy has been added.
                    count = addMatching(objects, addFirst, new Filter<T>() {
                        @Override
                        public boolean accept(T object) {
                            boolean accept = !ObjectsRoster.this.contains(object);
                            if (logTag != null) {
                                getLogger().debug(logTag + "Object add, unique: " + accept + "; " + object);
                            }
                            return accept;
                        }
                    });
                } else {
                    // Here count becomes the roster's new total size rather than the number added,
                    // and stays 0 when the source is empty because addAll then returns false.
                    final boolean result = addFirst ? items.addAll(0, objects.items) : items.addAll(objects.items);
                    if (result) {
                        count = items.size();
                    }
                }
            } catch (Exception e) {
                log.error(String.format("Cannot add object list to roster! %s", e.getMessage()));
            }
        }

        return count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The array is sized to the list so toArray fills it rather than allocating another.
        final Parcelable[] buf = new Parcelable[items.size()];
        dest.writeParcelableArray(items.toArray(buf), flags);
    }

    /**
     * Unlike size, this tolerates a null list.
     */
    public int count() {
        return items != null ? items.size() : 0;
    }

    public int indexOf(T obj) {
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).equals(obj)) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(T obj) {
        return items.contains(obj);
    }

    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }

    public ObjectsRoster<T> copy() {
        return new ObjectsRoster<T>(new ArrayList<T>(items));
    }

    public int size() {
        return items.size();
    }

    /**
     * Returns null for any position outside the list instead of throwing.
     */
    public T get(int position) {
        try {
            return items.get(position);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    public boolean remove(T obj) {
        if (items == null) {
            return false;
        }

        boolean result = false;
        try {
            // Removes only the first element equal to obj.
            result = items.remove(obj);
        } catch (UnsupportedOperationException | IndexOutOfBoundsException e) {
            log.error(String.format(Locale.US, "Cannot remove object: %s", e.getMessage()));
        }

        return result;
    }

    static Logger getLogger() {
        return log;
    }

    /**
     * Predicate used by filter and addMatching to select elements.
     */
    public interface Filter<T> {
        boolean accept(T r);
    }
}
