// Stand-in for the pluggable parts CameraX's Recorder.Builder passes to the Recorder (executor, capabilities, encoder factories; the library can't be had here).
package media;

public final class AudioSource {

    public final String name;

    public AudioSource(String name) {
        this.name = name;
    }
}
