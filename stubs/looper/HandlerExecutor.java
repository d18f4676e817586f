// Stand-in for CameraX's OverlayEffect processor (the library can't be had here): calls the draw listener with each frame, on its handler's thread.
package looper;

import android.os.Handler;

import async.ListenableFuture;

import executors.Scheduler;

import futureutils.Transform;

import rendering.CanvasFrame;

import usecase.CameraFuture;

public final class HandlerExecutor implements CameraFuture {

    public final Handler handler;
    public final Scheduler scheduler;
    /** Given the frame, returns TRUE when it drew; set on the handler's thread. */
    public volatile Transform onDrawListener;
    public volatile boolean released;

    public HandlerExecutor(Handler handler) {
        this.handler = handler;
        this.scheduler = new Scheduler(handler);
    }

    /**
     * On the handler's thread, the draw listener draws the frame; the future gets its answer
     * (FALSE without a listener or once released) or fails with what it threw.
     */
    @Override
    public ListenableFuture processFrame(CanvasFrame frame) {
        ListenableFuture drawn = new ListenableFuture();
        boolean posted = handler.post(() -> {
            Transform listener = onDrawListener;
            if (released || listener == null) {
                drawn.complete(Boolean.FALSE);
                return;
            }
            try {
                drawn.complete(Boolean.TRUE.equals(listener.apply_transform(frame)));
            } catch (Throwable t) {
                drawn.fail(t);
            }
        });
        if (!posted) {
            drawn.complete(Boolean.FALSE);
        }
        return drawn;
    }

    public void release() {
        released = true;
    }
}
