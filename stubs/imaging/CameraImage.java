// Stand-in for CameraX's ImageProxy (the library can't be had here); only what unused branches of CameraDispatcher and CallbackDispatcher reference.
package imaging;

public interface CameraImage {
    ImagePlane[] planes();

    void close();
}
