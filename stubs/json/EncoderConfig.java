// Stand-in for a datatransport internal: JSON encoder config (the library can't be had here); only what an unused branch of CameraDispatcher references.
package json;

import java.util.Map;

public class EncoderConfig {
    public Map<Object, Object> objectEncoders;
    public Map<Object, Object> valueEncoders;
    public Object fallbackEncoder;
    public boolean ignoreNullValues;
}
