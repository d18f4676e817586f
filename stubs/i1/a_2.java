// Stand-in for CameraX's video device quirks (obfuscated; the library can't be had here); only what an unused branch of PipelineTask references.
package i1;

public final class a_2 {
    public static final a_2 a = new a_2();

    /** The quirk of that class, or null when the device has none. */
    public Object b(Class<?> quirk) {
        return null;
    }
}
