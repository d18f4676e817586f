// Stand-in for a CameraX internal: image reader sink (the library can't be had here); only what an unused branch of CallbackDispatcher references.
package app.callbacks;

import cameracore.FrameProcessor;

public class ImageSink {
    public FrameProcessor consumer;
}
