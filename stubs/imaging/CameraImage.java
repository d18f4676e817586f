// Stand-in for CameraX's ImageProxy (the library can't be had here); only what an unused branch of CameraDispatcher references.
package imaging;

public interface CameraImage {
    ImagePlane[] planes();

    void close();
}
