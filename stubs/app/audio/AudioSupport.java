// Stand-in for a CameraX internal: audio source (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.audio;

public final class AudioSupport {

    public static void warn(String message) {
    }
}
