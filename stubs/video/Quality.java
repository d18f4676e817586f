// Stand-in for CameraX's Quality (the library can't be had here): the recorder's video qualities in the app's order of choice.
package video;

public enum Quality {
    PREFERRED,
    SECONDARY,
    FALLBACK
}
