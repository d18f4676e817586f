// Stand-in for a CameraX internal: capture failure (the library can't be had here); only what an unused branch of CallbackDispatcher references.
package capture;

import imaging.CaptureException;

public class CaptureFailure {
    public final int requestId;
    public final CaptureException exception;

    public CaptureFailure(int requestId, CaptureException exception) {
        this.requestId = requestId;
        this.exception = exception;
    }
}
