// Stand-in for a CameraX debug formatter (obfuscated; the library can't be had here); only what an unused branch of PipelineTask references.
package app.camera3;

public final class g1_2 {

    /** A duration in microseconds as text. */
    public static String b(long durationUs) {
        return durationUs + "us";
    }
}
