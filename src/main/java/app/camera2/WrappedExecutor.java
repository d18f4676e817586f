package app.camera2;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * Runs each Runnable on the target picked by kind; the target must match the kind or the cast in
 * execute throws ClassCastException.
 */
public final class WrappedExecutor implements Executor {

    // Kind 0 posts straight to a Handler.
    public final Object target;
    public final int kind;

    public WrappedExecutor(final Object target, final int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void execute(final Runnable runnable) {
        // Kind 0 needs a Handler as target; it is the only kind.
        switch (kind) {
            case 0:
                ((Handler) target).post(runnable);
                break;
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
