// Stand-in for a CameraX internal: main-thread task with a latch (the library can't be had here); only what an unused branch of CameraDispatcher references.
package processing;

import java.util.concurrent.CountDownLatch;

public final class LatchedRunnable implements Runnable {
    public final int kind;
    public final Runnable task;
    public final CountDownLatch latch;

    public LatchedRunnable(int kind, Runnable task, CountDownLatch latch) {
        this.kind = kind;
        this.task = task;
        this.latch = latch;
    }

    @Override
    public void run() {
        task.run();
        latch.countDown();
    }
}
