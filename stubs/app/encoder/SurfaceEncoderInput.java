// Stand-in for a CameraX internal: encoder surface input (the library can't be had here); only what unused branches of TaskRunnable and PipelineTask reference.
package app.encoder;

public class SurfaceEncoderInput implements EncoderInput {

    public void setActive(boolean active) {
    }
}
