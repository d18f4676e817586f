// Stand-in for CameraX's Logger (obfuscated; the library can't be had here); only what an unused branch of PipelineTask references.
package app.camera3;

import android.util.Log;

public final class v0_2 {

    public static void a(String tag, String message) {
        Log.d(tag, message);
    }

    public static void c(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    public static void k(String tag, String message) {
        Log.w(tag, message);
    }
}
