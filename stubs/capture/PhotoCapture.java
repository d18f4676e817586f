// Stand-in for CameraX's ImageCapture (the library can't be had here): a capture writes a real JPEG to the given file.
package capture;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Rational;

import config.ImmutableOptions;

import usecase.UseCase;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

public final class PhotoCapture extends UseCase {

    /** Told once per capture, on the executor given with it. */
    public interface OnImageSavedCallback {
        void onImageSaved(Uri savedUri);

        void onError(Exception error);
    }

    /** The view port's crop, set when bound with a view port; null otherwise. */
    public Rational cropAspectRatio;
    /** A locked mode, applied once when it differs from the current one; read only by an unused branch of CameraDispatcher. */
    public final AtomicReference<Integer> lockedMode = new AtomicReference<>();

    public PhotoCapture(ImmutableOptions options) {
        super(options);
    }

    /** Only an unused branch of CameraDispatcher calls this; the mode is always 0. */
    public int currentMode() {
        return 0;
    }

    /** Only an unused branch of CameraDispatcher calls this; it does nothing. */
    public void applyCurrentMode() {
    }

    /**
     * Writes a 1280x720 JPEG (Bitmap.compress) to the file before returning, then tells the
     * callback on the executor. Unbound, or when the file cannot be written, the callback gets
     * onError instead.
     */
    public void capture(PhotoOutputOptions outputOptions, Executor executor, OnImageSavedCallback callback) {
        Exception error = null;
        if (camera == null) {
            error = new IllegalStateException("Not bound to a valid Camera [" + this + "]");
        } else {
            Bitmap image = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
            image.eraseColor(Color.DKGRAY);
            try (FileOutputStream out = new FileOutputStream(outputOptions.file)) {
                if (!image.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    throw new IOException("JPEG encoding failed");
                }
            } catch (IOException e) {
                error = e;
            } finally {
                image.recycle();
            }
        }
        Exception failure = error;
        executor.execute(() -> {
            if (failure == null) {
                callback.onImageSaved(Uri.fromFile(outputOptions.file));
            } else {
                callback.onError(failure);
            }
        });
    }
}
