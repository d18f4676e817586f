// Stand-in for a CameraX internal: device quirks (the library can't be had here); only what unused branches of TaskRunnable and PipelineTask reference.
package app.quirks;

public final class QuirkRegistry {
    public static final QuirkRegistry INSTANCE = new QuirkRegistry();

    /** The quirk of that class, or null when the device has none. */
    public Object get(Class<?> quirk) {
        return null;
    }
}
