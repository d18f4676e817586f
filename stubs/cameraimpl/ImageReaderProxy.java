// Stand-in for CameraX's ImageReaderProxy (the library can't be had here); only what an unused branch of CallbackDispatcher references.
package cameraimpl;

import imaging.CameraImage;

public interface ImageReaderProxy {
    CameraImage acquireLatestImage();
}
