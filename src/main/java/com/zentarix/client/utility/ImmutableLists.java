/*
 * Copies an array into a new list and wraps it as a read-only view. Any null element throws a
 * NullPointerException, and later changes to the source array do not reach the list.
 */
package com.zentarix.client.utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class ImmutableLists {
    public static List unmodifiableListOf(Object[] elements) {
        List destination = new ArrayList<>(elements.length);

        for (Object element : elements) {
            Objects.requireNonNull(element);
            destination.add(element);
        }

        return Collections.unmodifiableList(destination);
    }
}
