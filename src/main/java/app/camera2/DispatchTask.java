/*
 * Packs four untyped payload slots and a kind code into one Runnable, and run() casts the slots
 * according to the kind. Kind 0 saves a watermarked file and its source through MediaSaver, then
 * posts the saved pair or the exception to the plugin's main Handler. Kind 2 reports an error to a
 * callback's delegate, and kind 3 releases a preview Surface and clears the matching holder state.
 * Kind 4 hands a capture result to a capture callback as completed, and every other kind hands one
 * over as failed.
 */
package app.camera2;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.view.Surface;

import app.callbacks.CaptureCallbackHolder;
import androidx.camera.core.Logger;
import app.camera3.MediaSaver;

import app.session.SurfaceCallbackHolder;

import app.config.SessionConfigurer;

import callbacks.FileCallback;

import app.preview.TextureViewHolder;

import app.completer.CompleterResolver;

import java.io.File;

public final class DispatchTask implements Runnable {

    /**
     * Chooses the branch in run(); the four slots must hold exactly the types that branch casts,
     * or run() throws ClassCastException.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public DispatchTask(final Object first, final Object second, final Object third, final Object fourth, final int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                final WatchdogPlugin plugin = (WatchdogPlugin) this.first;
                final Handler mainHandler = plugin.mainHandler;
                final File watermarkedFile = (File) this.second;
                final File sourceFile = (File) this.third;
                final FileCallback fileCallback = (FileCallback) this.fourth;
                // Any exception from the save is caught and posted as an error, so the failure
                // reaches fileCallback on the main thread instead of escaping the worker thread;
                // both paths return right after posting.
                try {
                    final SavedPair savedPair = MediaSaver.saveWatermarkedPair(plugin.context, watermarkedFile, sourceFile);
                    mainHandler.post(new CameraTaskRunner(4, fileCallback, savedPair));
                    return;
                }
                catch (Exception ex) {
                    mainHandler.post(new ErrorReporter(fileCallback, ex, 2));
                    return;
                }
            }

            case 2: {
                final FileCallback callback = (FileCallback) this.first;
                final String errorCode = (String) this.second;
                final String errorMessage = (String) this.third;
                ((FileCallback) callback.delegate).error(errorCode, errorMessage, this.fourth);
                return;
            }

            case 3: {
                final TextureViewHolder textureViewHolder = (TextureViewHolder) this.first;
                final Surface surface = (Surface) this.second;
                final CompleterResolver completerResolver = (CompleterResolver) this.third;
                final SurfaceCallbackHolder surfaceCallbackHolder = (SurfaceCallbackHolder) this.fourth;
                Logger.d("TextureViewImpl", "Safe to release surface.");
                // The release hook runs at most once: it is cleared right after apply(), so a
                // later release through the same holder finds null and skips it.
                final SessionConfigurer releaseHook = textureViewHolder.releaseHook;
                if (releaseHook != null) {
                    releaseHook.apply();
                    textureViewHolder.releaseHook = null;
                }
                surface.release();
                // Identity checks: the completer and surface callback are cleared only if they are
                // still the ones captured in this task, so a newer one installed in the meantime
                // is left in place.
                if (textureViewHolder.completer == completerResolver) {
                    textureViewHolder.completer = null;
                }
                if (textureViewHolder.surfaceCallback == surfaceCallbackHolder) {
                    textureViewHolder.surfaceCallback = null;
                }
                return;
            }

            case 4: {
                final CaptureCallbackHolder captureCallbackHolder = (CaptureCallbackHolder) this.first;
                captureCallbackHolder.callback.onCaptureCompleted((CameraCaptureSession) this.second, (CaptureRequest) this.third, (TotalCaptureResult) this.fourth);
                return;
            }

            // Handles kind 1 and any unlisted kind, reporting a capture failure with the fourth
            // slot cast to CaptureFailure.
            default: {
                final CaptureCallbackHolder captureCallbackHolder = (CaptureCallbackHolder) this.first;
                captureCallbackHolder.callback.onCaptureFailed((CameraCaptureSession) this.second, (CaptureRequest) this.third, (CaptureFailure) this.fourth);
                return;
            }
        }
    }
}
