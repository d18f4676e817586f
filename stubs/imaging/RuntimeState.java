// Stand-in for CameraX's CameraX internal state (the library can't be had here); only what an unused branch of CameraDispatcher references.
package imaging;

public enum RuntimeState {
    SHUTDOWN
}
