// Stand-in for a Flutter engine internal: the Flutter view (the library can't be had here); only what an unused branch of CameraDispatcher references.
package views;

import android.content.Context;

public interface HostView {
    Context getContext();
}
