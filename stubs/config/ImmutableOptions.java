// Stand-in for CameraX's OptionsBundle (the library can't be had here): a fixed copy of a builder's options.
package config;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ImmutableOptions {

    public final Map<Object, Object> values;

    private ImmutableOptions(Map<Object, Object> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public static ImmutableOptions from(MutableOptions options) {
        return new ImmutableOptions(options.values);
    }

    /** The option's value, or the fallback when it was not set. */
    public Object retrieve(Object key, Object fallback) {
        return values.containsKey(key) ? values.get(key) : fallback;
    }
}
