// Stand-in for CameraX's AudioSpec (the library can't be had here): the recorder's audio settings (defaults only).
package video;

public final class AudioSpec {
}
