// Stand-in for a CameraX internal (the library can't be had here); only what an unused branch of CallbackDispatcher references.
package cameracore;

import cameraimpl.ImageReaderProxy;

public class FrameCounter {
    public final Object lock = new Object();
    public int frameCount;

    public void handleFrame(ImageReaderProxy imageReader) {
    }
}
