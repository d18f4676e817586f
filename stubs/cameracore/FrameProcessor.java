// Stand-in for a CameraX internal: image consumer (the library can't be had here); only what an unused branch of CallbackDispatcher references.
package cameracore;

public interface FrameProcessor {
    void process(ImageFrame frame);
}
