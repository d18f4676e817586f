// Stand-in for a CameraX internal: a closeable image source (the library can't be had here); only what an unused branch of CameraDispatcher references.
package imaging;

public interface CloseableImageSource {
    void close();
}
