/*
 * A deferred assignment wrapped as a Runnable: run only stores arg into the target's
 * onDrawListener, and only when kind is 22.
 */
package app.callbacks;

import futureutils.Transform;

import looper.HandlerExecutor;

/**
 * A step run on the overlay's thread. Kind 22 sets the overlay processor (target) to call the draw
 * listener (arg) on each frame.
 */
public final class CallbackChannel implements Runnable {

    public final int kind;
    public final Object target;
    public final Object arg;

    public CallbackChannel(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        // Any other kind throws. A target or arg of the wrong type fails with ClassCastException
        // when run, not when constructed.
        switch (kind) {
            case 22:
                ((HandlerExecutor) target).onDrawListener = (Transform) arg;
                break;
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }
}
