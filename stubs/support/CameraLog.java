// Stand-in for CameraX's Logger (the library can't be had here); only what an unused branch of CameraDispatcher references.
package support;

import android.util.Log;

public final class CameraLog {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warn(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }
}
