// Stand-in for CameraX's ImageReaderProxy.OnImageAvailableListener (the library can't be had here); only what an unused branch of CallbackDispatcher references.
package cameracore;

import cameraimpl.ImageReaderProxy;

public interface ImageListener {
    void onImageAvailable(ImageReaderProxy imageReader);
}
