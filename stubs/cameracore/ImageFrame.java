// Stand-in for CameraX's ImageProxy (the library can't be had here); only what an unused branch of CallbackDispatcher references.
package cameracore;

public interface ImageFrame {
}
