/*
 * Builds a read-only single-element list through ImmutableLists, so a null element throws.
 */
package com.zentarix.client.utility;

import java.util.List;

public final class Lists {
    public static List listOf(Object element) {
        return ImmutableLists.unmodifiableListOf(new Object[]{element});
    }
}
