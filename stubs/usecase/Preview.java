// Stand-in for CameraX's Preview (the library can't be had here): the use case whose frames go to a surface provider.
package usecase;

import android.graphics.Bitmap;
import android.util.Size;

import config.ImmutableOptions;

public final class Preview extends UseCase {

    /** Where preview frames are shown (the preview view). */
    public interface SurfaceProvider {
        /** The size a frame should have. */
        Size getSurfaceSize();

        /** Shows one drawn frame; called on the main thread. */
        void showFrame(Bitmap frame);
    }

    /**
     * This provider takes drawn Bitmaps, while CameraX's is handed a SurfaceRequest.
     */
    public SurfaceProvider surfaceProvider;

    public Preview(ImmutableOptions options) {
        super(options);
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }
}
