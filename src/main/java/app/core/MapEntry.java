/*
 * Fixed pair whose final fields MapUtils.mapOf reads directly; either may be null.
 */
package app.core;

/** A key and a value, as a map entry or a pair of results. */
public final class MapEntry {

    public final Object key;
    public final Object value;

    public MapEntry(Object key, Object value) {
        this.key = key;
        this.value = value;
    }
}
