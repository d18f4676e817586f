// Stand-in for CameraX's ImageCaptureException (the library can't be had here); only what an unused branch of CallbackDispatcher references.
package cameracore;

public class CaptureException extends Exception {
    public final int imageCaptureError;

    public CaptureException(String message, int imageCaptureError, Throwable cause) {
        super(message, cause);
        this.imageCaptureError = imageCaptureError;
    }
}
