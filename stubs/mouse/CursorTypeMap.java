// Stand-in for a Flutter engine internal: mouse cursor names (the library can't be had here); only what an unused branch of CameraDispatcher references.
package mouse;

import java.util.HashMap;

public class CursorTypeMap extends HashMap<String, Integer> {

    public CursorTypeMap(int initialCapacity) {
        super(initialCapacity);
    }
}
