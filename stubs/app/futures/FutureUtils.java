// Stand-in for a CameraX internal: future helpers (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.futures;

import async.ListenableFuture;
import java.util.concurrent.Executor;

public final class FutureUtils {

    public static ListenableFuture nonCancellable(Object future) {
        return null;
    }

    public static void addCallback(Object future, Object callback, Executor executor) {
    }
}
