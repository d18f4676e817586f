// Stand-in for a CameraX internal: Recorder video source state (the library can't be had here); only what an unused branch of CameraTaskRunner references.
package video;

public enum SourceState {
    ACTIVE_NON_STREAMING,
    INACTIVE
}
