// Stand-in for CameraX's Threads (the library can't be had here); only what an unused branch of CameraDispatcher references.
package support;

import android.os.Looper;

public final class Threads {

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
