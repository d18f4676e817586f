/*
 * A one-slot handshake between the frame callback thread and a waiting thread: the flag says a
 * frame is pending, and lock guards it and carries the wait and notify.
 */
package app.camera2;

import android.os.SystemClock;

/**
 * 解码帧的到达标志：{@link FrameListener} 在 lock 下置位并唤醒，等待方取走一帧后清零。
 */
public final class FrameState {

    public final Object lock = new Object();
    public boolean frameAvailable;

    /**
     * Blocks until the listener has flagged a new frame, then clears the flag so the next wait
     * needs the next frame. A frame that arrived before the call is taken at once.
     */
    public final void awaitFrame(long timeoutMs) throws InterruptedException {
        long deadline = SystemClock.elapsedRealtime() + timeoutMs;
        synchronized (lock) {
            while (!frameAvailable) {
                // Recomputed after each wake, so spurious wakeups only shorten the next wait; for
                // example, a 3000 ms wait woken at 1000 ms waits about 2000 ms more.
                long remaining = deadline - SystemClock.elapsedRealtime();
                if (remaining <= 0) {
                    throw new IllegalStateException("等待视频帧超时");
                }
                lock.wait(remaining);
            }
            frameAvailable = false;
        }
    }
}
