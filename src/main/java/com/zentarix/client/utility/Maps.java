/*
 * Builds a one-entry map by wrapping the key and value in a SimpleEntry and handing it to
 * EntryUtils.mapOfEntries.
 */
package com.zentarix.client.utility;

import java.util.AbstractMap;
import java.util.Map;

public final class Maps {

    public static Map mapOf(Object key, Object value) {
        return EntryUtils.mapOfEntries(new Map.Entry[]{new AbstractMap.SimpleEntry<>(key, value)});
    }

}
