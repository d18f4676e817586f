// Stand-in for a CameraX internal: capture node (the library can't be had here); only what an unused branch of CallbackDispatcher references.
package capturenode;

import capture.CaptureFailure;
import imaging.CameraImage;

public class CaptureNode {
    public Object currentRequest;

    public void processImage(CameraImage image) {
    }

    public void reportFailure(CaptureFailure failure) {
    }
}
