// Stand-in for a datatransport internal: JSON writer (the library can't be had here); only what an unused branch of CameraDispatcher references.
package json;

import java.io.Writer;
import java.util.Map;

public class JsonValueWriter {
    public final Writer writer;

    public JsonValueWriter(Writer writer, Map<Object, Object> objectEncoders, Map<Object, Object> valueEncoders, Object fallbackEncoder, boolean ignoreNullValues) {
        this.writer = writer;
    }

    /**
     * Writes nothing, while the library's writer encodes the value as JSON.
     */
    public JsonValueWriter add(Object value) {
        return this;
    }

    public void close() {
    }
}
