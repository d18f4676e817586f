// Stand-in for a CameraX internal: encoder data space (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.encoder;

public final class DataSpace {
    public static final DataSpace UNSPECIFIED = new DataSpace();
    public static final DataSpace DEFAULT_FALLBACK = new DataSpace();
}
