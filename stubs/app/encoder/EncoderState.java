// Stand-in for a CameraX internal: encoder state (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.encoder;

public enum EncoderState {
    CONFIGURED,
    PENDING_START,
    PENDING_START_PAUSED,
    PENDING_RELEASE,
    ERROR
}
