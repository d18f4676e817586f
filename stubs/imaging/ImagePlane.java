// Stand-in for CameraX's ImageProxy.PlaneProxy (the library can't be had here); only what an unused branch of CameraDispatcher references.
package imaging;

import java.nio.ByteBuffer;

public interface ImagePlane {
    int rowStride();

    int pixelStride();

    ByteBuffer buffer();
}
