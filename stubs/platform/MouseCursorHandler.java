// Stand-in for a Flutter engine internal: mouse cursor plugin (the library can't be had here); only what an unused branch of CameraDispatcher references.
package platform;

import java.util.HashMap;

public class MouseCursorHandler {
    public static HashMap<String, Integer> systemCursors;
    public Object target;
}
