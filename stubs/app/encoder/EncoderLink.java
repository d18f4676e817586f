// Stand-in for a CameraX internal: encoder (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.encoder;

public class EncoderLink {
    public MediaEncoder encoder;
}
