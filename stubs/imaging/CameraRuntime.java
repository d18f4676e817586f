// Stand-in for CameraX's CameraX instance (the library can't be had here); only what unused branches of CameraDispatcher and CameraTaskRunner reference.
package imaging;

import android.os.Handler;
import android.os.HandlerThread;
import async.ListenableFuture;
import holder.ComponentHolder;
import java.util.concurrent.Executor;

public class CameraRuntime {
    public final Object lock = new Object();
    public final StateRegistry stateRegistry = new StateRegistry();
    public Handler handler;
    public RuntimeState state;
    public Executor executor;
    public ListenableFuture shutdownFuture;
    public ComponentHolder components;
    public HandlerThread handlerThread;

    public static void shutdownExecutor(Executor executor) {
    }
}
