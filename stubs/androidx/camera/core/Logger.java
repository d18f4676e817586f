// Stand-in for CameraX's Logger (the library can't be had here); only what unused library branches of TaskRunnable, CameraTaskRunner, CallbackDispatcher, DispatchTask, PipelineTask and CameraDispatcher reference.
package androidx.camera.core;

import android.util.Log;

public final class Logger {

    /**
     * Logs unconditionally here; CameraX first checks the level for the tag.
     */
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void w(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }

    public static void e(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    public static boolean isLoggable() {
        return false;
    }
}
