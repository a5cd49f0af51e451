/*
 * Wraps one object in a single-element array and returns the unmodifiable list that ImmutableLists
 * builds from it.
 */
package com.zentarix.client.utility.cameras;

import com.zentarix.client.utility.ImmutableLists;

import java.util.List;

public final class ListUtilsKt {
    public static List listOf(Object o) {
        return ImmutableLists.unmodifiableListOf(new Object[]{o});
    }
}
