// Stand-in for CameraX's MutableOptionsBundle (the library can't be had here): a builder's options by key.
package config;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MutableOptions {

    public final Map<Object, Object> values = new LinkedHashMap<>();

    public void insertOption(Object key, Object value) {
        values.put(key, value);
    }
}
