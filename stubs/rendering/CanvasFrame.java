// Stand-in for CameraX's OverlayEffect Frame (the library can't be had here): one frame to draw on, its canvas backed by a Bitmap.
package rendering;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Size;
import android.view.Surface;

public final class CanvasFrame {

    public final Bitmap bitmap;
    /** Drawn on by the listener; already set here, so the surface is never locked. */
    public Canvas canvas;
    /** The overlay surface, which a device would lock for the canvas; null here. */
    public Surface surface;
    public final Size size;
    public final int rotation;
    public final Rect crop;
    public final boolean mirrored;

    public CanvasFrame(Bitmap bitmap, int rotation, Rect crop, boolean mirrored) {
        this.bitmap = bitmap;
        this.canvas = new Canvas(bitmap);
        this.size = new Size(bitmap.getWidth(), bitmap.getHeight());
        this.rotation = rotation;
        this.crop = crop;
        this.mirrored = mirrored;
    }
}
