/*
 * An Executor adapter chosen by mode. Mode 0 posts each Runnable to an Android Handler. Any other
 * mode wraps the Runnable in a t.f_2 and passes it to the b executor of the k3_2 delegate.
 */
package app.capture;

import android.os.Handler;

import java.util.concurrent.Executor;

import t.k3_2;

public final class TaskExecutor implements Executor {
    public final int mode;
    public final Object delegate;

    public TaskExecutor(Object delegate, int mode) {
        this.mode = mode;
        this.delegate = delegate;
    }

    @Override  // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        switch (this.mode) {
            case 0:
                ((Handler) this.delegate).post(runnable);
                return;
            default:
                k3_2 sequential = (k3_2) this.delegate;
                sequential.b.execute(new t.f_2(3, sequential, runnable));
                return;
        }
    }
}
