package app.camera2;

import android.os.Handler;

import app.callbacks.CallbackChannel;

import java.util.concurrent.Executor;

import app.device.TaskExecutorHolder;

/**
 * Runs each Runnable on the target picked by kind; the target must match the kind or the cast in
 * execute throws ClassCastException.
 */
public final class WrappedExecutor implements Executor {

    // Kind 0 posts straight to a Handler; any other kind wraps the Runnable for the holder's executor.
    public final Object target;
    public final int kind;

    public WrappedExecutor(final Object target, final int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void execute(final Runnable runnable) {
        // Kind 0 needs a Handler as target and any other kind a TaskExecutorHolder.
        switch (kind) {
            case 0:
                ((Handler) target).post(runnable);
                break;
            default:
                final TaskExecutorHolder targetExecutor = (TaskExecutorHolder) target;
                targetExecutor.executor.execute(new CallbackChannel(6, targetExecutor, runnable));
        }
    }
}
