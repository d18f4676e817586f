// Stand-in for a CameraX internal: image consumer (the library can't be had here); only what an unused branch of CallbackDispatcher references.
package cameracore;

import imaging.CameraImage;

public interface FrameProcessor {
    void process(CameraImage frame);
}
