package com.zentarix.client.utility;

import java.util.LinkedHashMap;
import java.util.Map;

/** Builds an ordered map from entries; a later entry with the same key replaces an earlier one. */
public final class EntryUtils {
    private EntryUtils() {
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Map mapOfEntries(Map.Entry[] entries) {
        Map result = new LinkedHashMap();
        for (Map.Entry entry : entries) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    @SuppressWarnings("rawtypes")
    public static Map mapOf(Map.Entry[] entries) {
        return mapOfEntries(entries);
    }
}
