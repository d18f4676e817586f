// Stand-in for a CameraX internal: audio source state (the library can't be had here); only what an unused branch of CameraTaskRunner references.
package audio;

public enum AudioState {
    RELEASED
}
