/*
 * Static-only helper: fail never returns; it always throws IllegalStateException carrying the
 * message.
 */
package app.audio;

public final class AudioSource {

    private AudioSource() {
    }

    /** Always throws IllegalStateException with the message. */
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
