// Stand-in for a CameraX internal: encoder callback (the library can't be had here); only what unused branches of TaskRunnable and PipelineTask reference.
package app.encoder;

public interface EncodeListener {
    void onEncodeError(EncodingError error);
}
