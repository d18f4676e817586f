/*
 * Builds an insertion-ordered map from key-value entries.
 */
package app.collections;

import app.core.MapEntry;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapUtils {

    private MapUtils() {
    }

    /** A map of the entries in their order; a later entry replaces an earlier one of the same key. */
    public static Map mapOf(MapEntry[] entries) {
        // Twice the entry count keeps the map under its 0.75 load factor, so adding every entry
        // never triggers a resize.
        Map map = new LinkedHashMap(entries.length * 2);
        for (MapEntry entry : entries) {
            map.put(entry.key, entry.value);
        }
        return map;
    }
}
