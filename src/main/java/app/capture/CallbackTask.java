/*
 * Packs one of six deferred callbacks into a single Runnable. The mode field picks the branch of
 * run() and decides how target and the three arg fields are cast. Mode 0 saves two files through
 * MediaSaver on the calling thread and posts either the result or the failure to the plugin's main
 * handler. Modes 1 and 2 forward a capture request or an error, and mode 3 releases a preview
 * surface and clears the holder's matching fields. Mode 4 reports a completed capture and any
 * other mode reports a failed one, and all fields are final, so an instance always takes the same
 * branch.
 */
package app.capture;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.view.Surface;

import app.callbacks.CaptureCallbackHolder;
import androidx.camera.core.Logger;
import app.camera3.MediaSaver;
import app.completer.CompleterResolver;
import app.config.SessionConfigurer;
import app.preview.TextureViewHolder;
import app.session.SurfaceCallbackHolder;
import callbacks.FileCallback;
import capture.PhotoCapture;
import capture.PhotoOutputOptions;

import java.io.File;
import java.util.concurrent.Executor;

public final class CallbackTask implements Runnable {
    /**
     * Selects the branch in run(). Values 0 to 4 have their own case and every other value takes
     * the failure branch, so each mode must come with arguments of the types that branch casts to,
     * or run() throws ClassCastException.
     */
    public final int mode;
    public final Object target;
    /**
     * The meaning of the args depends on mode. In mode 3, for example, arg1 is the Surface, arg2
     * the completer and arg3 the surface callback holder.
     */
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    /**
     * Mode comes last, after target and the three args.
     */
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
                FileCallback callback = (FileCallback) this.arg3;
                try {
                    // Saving runs on whatever thread runs this task. Both the success path and the
                    // Exception path post to the plugin's main handler, so the callback runs on
                    // that handler's thread in either case.
                    SavedPair result = MediaSaver.saveWatermarkedPair(plugin.context, file1, file2);
                    // Op code 4 of DispatchTask turns the SavedPair into a two-element list of
                    // strings for callback.success.
                    handler.post(new DispatchTask(4, callback, result));
                    return;
                } catch (Exception generateError) {
                    // Mode 2 of ErrorReportTask reports save_failed with the exception message, or
                    // a fixed fallback when that message is null.
                    handler.post(new ErrorReportTask(callback, generateError, 2));
                    return;
                }
            }
            case 1: {
                PhotoCapture owner = (PhotoCapture) target;
                PhotoOutputOptions outConfig = (PhotoOutputOptions) arg1;
                Executor executor = (Executor) arg2;
                o_2 onResultFuture = (o_2) this.arg3;
                // Mode 1 only forwards: owner.capture receives the options, executor and result
                // target exactly as stored.
                owner.capture(outConfig, executor, onResultFuture);
                return;
            }
            case 2: {
                FileCallback wrapper = (FileCallback) target;
                String errorCode = (String) this.arg1;
                String errorMessage = (String) this.arg2;
                ((FileCallback) wrapper.delegate).error(errorCode, errorMessage, this.arg3);
                return;
            }
            case 3: {
                TextureViewHolder impl = (TextureViewHolder) this.target;
                Surface surface = (Surface) this.arg1;
                CompleterResolver completer = (CompleterResolver) arg2;
                SurfaceCallbackHolder fragment = (SurfaceCallbackHolder) arg3;
                Logger.d("TextureViewImpl", "Safe to release surface.");
                SessionConfigurer releaser = impl.releaseHook;
                // releaseHook is one-shot. After apply() it is set to null, so a later release
                // through the same holder does not run it again.
                if (releaser != null) {
                    releaser.apply();
                    impl.releaseHook = null;
                }
                // The releaser runs and is cleared before the surface is released. The completer
                // and surfaceCallback fields are cleared only if they still hold this completer and
                // fragment, so a newer pair set
                // in the meantime is kept.
                surface.release();
                if (impl.completer == completer) {
                    impl.completer = null;
                }
                if (impl.surfaceCallback == fragment) {
                    impl.surfaceCallback = null;
                    return;
                }
                return;
            }
            case 4:
                ((CaptureCallbackHolder) target).callback.onCaptureCompleted((CameraCaptureSession) this.arg1, (CaptureRequest) arg2, (TotalCaptureResult) arg3);
                return;
            default:
                ((CaptureCallbackHolder) target).callback.onCaptureFailed((CameraCaptureSession) this.arg1, (CaptureRequest) arg2, (CaptureFailure) arg3);
                return;
        }
    }
}
