// Stand-in for CameraX's Preconditions (the library can't be had here); only what an unused branch of CameraDispatcher references.
package support;

public final class Checks {

    public static void checkState(String message, boolean condition) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    public static void checkNotNull(String message, Object value) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }
}
