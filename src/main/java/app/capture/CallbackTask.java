package app.capture;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.view.Surface;

import d0.i2_2;
import d0.z0_2;

import d1.u0_2;

import g5.w0_2;

import java.io.File;
import java.util.concurrent.Executor;

/**
 * mode decides which casts apply to target and the three arguments. A wrong combination fails only
 * when run.
 */
public final class CallbackTask implements Runnable {
    public final int mode;
    public final Object target;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    public CallbackTask(Object target, Object arg1, Object arg2, Object arg3, int mode) {
        this.mode = mode;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    public final void run() {
        switch (mode) {
            case 0: {
                WatchdogPlugin plugin = (WatchdogPlugin) target;
                Handler handler = plugin.mainHandler;
                File file1 = (File) arg1;
                File file2 = (File) arg2;
                l6.k_2 callback = (l6.k_2) this.arg3;
                // Results and errors are posted back to the main handler, so the callback is only
                // ever called there. Success goes out as opcode 4. Failure goes out as mode 2,
                // save_failed.
                try {
                    SavedPair result = g5.a0_2.d(plugin.context, file1, file2);
                    handler.post(new DispatchTask(4, callback, result));
                    return;
                } catch (Exception generateError) {
                    handler.post(new ErrorReportTask(callback, generateError, 2));
                    return;
                }
            }
            case 1: {
                z0_2 owner = (z0_2) target;
                d0.e0_2 outConfig = (d0.e0_2) arg1;
                Executor executor = (Executor) arg2;
                o_2 onResultFuture = (o_2) this.arg3;
                owner.N(outConfig, executor, onResultFuture);
                return;
            }
            case 2: {
                l6.k_2 wrapper = (l6.k_2) target;
                String errorCode = (String) this.arg1;
                String errorMessage = (String) this.arg2;
                ((l6.k_2) wrapper.b).c(errorCode, errorMessage, this.arg3);
                return;
            }
            case 3: {
                o1.u_2 impl = (o1.u_2) this.target;
                Surface surface = (Surface) this.arg1;
                u1.l_2 completer = (u1.l_2) arg2;
                i2_2 fragment = (i2_2) arg3;
                w0_2.a("TextureViewImpl", "Safe to release surface.");
                u0_2 releaser = impl.l;
                if (releaser != null) {
                    releaser.a();
                    impl.l = null;
                }
                // The releaser runs and is cleared before the surface is released. g and h are
                // cleared only if they still hold this completer and fragment, so a newer pair set
                // in the meantime is kept.
                surface.release();
                if (impl.g == completer) {
                    impl.g = null;
                }
                if (impl.h == fragment) {
                    impl.h = null;
                    return;
                }
                return;
            }
            case 4:
                ((o.p_2) target).a.onCaptureCompleted((CameraCaptureSession) this.arg1, (CaptureRequest) arg2, (TotalCaptureResult) arg3);
                return;
            default:
                ((o.p_2) target).a.onCaptureFailed((CameraCaptureSession) this.arg1, (CaptureRequest) arg2, (CaptureFailure) arg3);
                return;
        }
    }
}
