// Stand-in for androidx.core's Preconditions (the library can't be had here).
package app.camera3;

public final class Preconditions {

    private Preconditions() {
    }

    /** Throws IllegalArgumentException with the message unless the condition holds. */
    public static void checkArgument(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /** Throws IllegalStateException with the message unless the condition holds. */
    public static void checkState(String message, boolean condition) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    /** Throws NullPointerException with the message when the value is null. */
    public static void checkNotNull(String message, Object value) {
        // Returns nothing, unlike androidx.core's checkNotNull, which hands back the value it
        // checked.
        if (value == null) {
            throw new NullPointerException(message);
        }
    }
}
