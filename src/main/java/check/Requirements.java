/*
 * Argument checks end here; fail never returns normally, so callers may treat the code after it as
 * unreachable.
 */
package check;

public final class Requirements {

    private Requirements() {
    }

    /** Always throws IllegalArgumentException with the message. */
    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
