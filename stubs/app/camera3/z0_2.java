// Stand-in for CameraX's Preconditions (obfuscated; the library can't be had here); only what an unused branch of PipelineTask references.
package app.camera3;

public final class z0_2 {

    public static void f(String message, boolean condition) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
