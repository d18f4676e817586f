// Stand-in for CameraX's CameraX instance (the library can't be had here); only what an unused branch of CameraDispatcher references.
package imaging;

import android.os.Handler;
import concurrent.PendingResult;
import java.util.concurrent.Executor;

public class CameraRuntime {
    public final Object lock = new Object();
    public final StateRegistry stateRegistry = new StateRegistry();
    public Handler handler;
    public RuntimeState state;
    public Executor executor;
    public PendingResult shutdownFuture;

    public static void shutdownExecutor(Executor executor) {
    }
}
