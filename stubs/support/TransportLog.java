// Stand-in for a datatransport internal: logging (the library can't be had here); only what an unused branch of CameraDispatcher references.
package support;

import android.util.Log;

public final class TransportLog {

    public static void debug(String tag, String format, Object arg) {
        Log.d(tag, String.format(format, arg));
    }
}
