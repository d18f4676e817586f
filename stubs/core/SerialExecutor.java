// Stand-in for a CameraX / camera-pipe internal: serial executor (the library can't be had here); only what unused branches of CameraTaskRunner and TaskRunnable reference.
package core;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class SerialExecutor implements Executor {
    public final Object lock = new Object();
    public ExecutorService delegate;

    @Override
    public void execute(Runnable command) {
        delegate.execute(command);
    }
}
