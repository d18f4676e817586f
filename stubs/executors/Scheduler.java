// Stand-in for CameraX's handler-backed executor (CameraXExecutors.newHandlerExecutor; the library can't be had here).
package executors;

import android.os.Handler;

import java.util.concurrent.Executor;

public final class Scheduler implements Executor {

    public final Handler handler;

    public Scheduler(Handler handler) {
        this.handler = handler;
    }

    /** Posts the task to the handler; after its looper has quit the task is dropped, as Handler.post drops it. */
    @Override
    public void execute(Runnable task) {
        handler.post(task);
    }
}
