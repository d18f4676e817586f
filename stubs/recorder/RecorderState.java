// Stand-in for CameraX's Recorder.State (the library can't be had here); the app's inlined start switches on these ordinals, so the order matters.
package recorder;

public enum RecorderState {
    CONFIGURING,
    PENDING_RECORDING,
    PENDING_PAUSED,
    IDLING,
    RECORDING,
    PAUSED,
    STOPPING,
    RESETTING,
    ERROR
}
