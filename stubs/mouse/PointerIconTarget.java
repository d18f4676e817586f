// Stand-in for a Flutter engine internal: a view that takes a pointer icon (the library can't be had here); only what an unused branch of CameraDispatcher references.
package mouse;

import android.view.PointerIcon;

public interface PointerIconTarget {
    void setPointerIcon(PointerIcon icon);
}
