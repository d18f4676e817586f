// Stand-in for CameraX's DebugUtils (the library can't be had here); only what an unused branch of PipelineTask references.
package androidx.camera.video.internal;

public final class DebugUtils {

    /** A duration in microseconds as text. */
    public static String readableUs(long durationUs) {
        return durationUs + "us";
    }
}
