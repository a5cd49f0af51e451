/*
 * Builds a one-entry map by wrapping the key and value in a SimpleEntry and passing that
 * single-entry array to EntryUtils.mapOf.
 */
package com.zentarix.client.utility.cameras;

import com.zentarix.client.utility.EntryUtils;

import java.util.AbstractMap;
import java.util.Map;

public final class MapUtilsKt {
    public static Map mapOf(Object key, Object value) {
        Map.Entry entry = new AbstractMap.SimpleEntry<>(key, value);
        return EntryUtils.mapOf(new Map.Entry[]{entry});
    }
}
