// Stand-in for a CameraX internal: frame format, crop and size (the library can't be had here); only what an unused branch of CameraDispatcher references.
package imaging;

import android.graphics.Rect;
import android.util.Size;

public class FrameGeometry {
    public final int format;
    public final Rect cropRect;
    public final Size size;

    public FrameGeometry(int format, Rect cropRect, Size size) {
        this.format = format;
        this.cropRect = cropRect;
        this.size = size;
    }
}
