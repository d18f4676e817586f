// Stand-in for a CameraX internal: encoder state (the library can't be had here); only what unused branches of TaskRunnable and PipelineTask reference.
package app.encoder;

public enum EncoderState {
    CONFIGURED,
    PENDING_START,
    PENDING_START_PAUSED,
    PENDING_RELEASE,
    ERROR,
    PAUSED
}
