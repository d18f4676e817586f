/*
 * run does the same for both kinds: it clears active first, then stops the thread if one was
 * created. A null thread only clears the flag.
 */
package app.camera2;

import android.os.HandlerThread;

/**
 * Ends a released binding's overlay thread. Kind 0 runs when the last frame that was still being
 * drawn has finished; kind 1 runs when the grace period after releasing a state that never became
 * active has passed. quitSafely lets the messages already queued run first.
 */
public final class PostRunnable implements Runnable {

    public final TaskState state;
    public final int kind;

    public PostRunnable(TaskState state, int kind) {
        this.state = state;
        this.kind = kind;
    }

    @Override
    public final void run() {
        state.active = false;
        HandlerThread thread = state.thread;
        if (thread != null) {
            thread.quitSafely();
        }
    }
}
