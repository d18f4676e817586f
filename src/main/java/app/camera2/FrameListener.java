/*
 * Frame-available callback for a SurfaceTexture: depending on id it either wakes threads waiting
 * on a FrameState or releases one Semaphore permit per frame.
 */
package app.camera2;

import android.graphics.SurfaceTexture;

import java.util.concurrent.Semaphore;

/**
 * SurfaceTexture 新帧回调：0 唤醒等待中的 {@link FrameState}，其余释放信号量。
 */
public final class FrameListener implements SurfaceTexture.OnFrameAvailableListener {

    public final int id;
    public final Object target;

    public FrameListener(Object object, int id) {
        this.id = id;
        this.target = object;
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        switch (this.id) {
            case 0: {
                FrameState frameState = (FrameState) this.target;
                // The flag is set under the lock before notifyAll, so a waiter that checks
                // frameAvailable after waking sees it true.
                synchronized (frameState.lock) {
                    frameState.frameAvailable = true;
                    frameState.lock.notifyAll();
                }
                return;
            }
            // Any id other than 0 expects a Semaphore as its target, and each frame adds one
            // permit.
            default:
        }
        ((Semaphore) this.target).release();
    }
}
