// Stand-in for a CameraX internal: encoder error (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.encoder;

public class EncodingError extends Exception {

    public EncodingError(String message, Throwable cause) {
        super(message, cause);
    }
}
