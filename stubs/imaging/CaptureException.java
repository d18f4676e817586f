// Stand-in for CameraX's ImageCaptureException (the library can't be had here); only what unused branches of CameraDispatcher and CallbackDispatcher reference.
package imaging;

public class CaptureException extends Exception {
    public final int imageCaptureError;

    public CaptureException(String message, int imageCaptureError, Throwable cause) {
        super(message, cause);
        this.imageCaptureError = imageCaptureError;
    }
}
