// Stand-in for a CameraX internal: encoder callback (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.encoder;

public interface EncodeListener {
    void onEncodeError(EncodingError error);
}
