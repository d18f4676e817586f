// Stand-in for a camera-pipe internal (the library can't be had here); only what an unused branch of CameraTaskRunner references.
package lifecycle;

public interface Closer {
    void close();
}
