// Stand-in for Guava's ListenableFuture (the library can't be had here): a future that runs its listeners once it completes.
package async;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

public class ListenableFuture {

    private final List<Runnable> listeners = new ArrayList<>();
    private boolean done;
    private Object value;
    private Throwable failure;

    /** A future that has already completed with the value. */
    public static ListenableFuture immediate(Object value) {
        ListenableFuture future = new ListenableFuture();
        future.complete(value);
        return future;
    }

    /** Runs the listener on the executor once the future completes, at once if it already has. */
    public void addListener(Runnable listener, Executor executor) {
        Runnable task = () -> executor.execute(listener);
        synchronized (this) {
            if (!done) {
                listeners.add(task);
                return;
            }
        }
        task.run();
    }

    public void complete(Object value) {
        finish(value, null);
    }

    public void fail(Throwable failure) {
        finish(null, failure);
    }

    /** Waits for completion; a failure comes back as an ExecutionException carrying it. */
    public synchronized Object get() throws InterruptedException, ExecutionException {
        while (!done) {
            wait();
        }
        if (failure != null) {
            throw new ExecutionException(failure);
        }
        return value;
    }

    private void finish(Object value, Throwable failure) {
        List<Runnable> toRun;
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
            this.value = value;
            this.failure = failure;
            notifyAll();
            toRun = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Runnable listener : toRun) {
            listener.run();
        }
    }
}
