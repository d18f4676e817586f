// Stand-in for a CameraX internal: sequential executor (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.executor;

import java.util.concurrent.Executor;

public class SerialExecutor implements Executor {

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
