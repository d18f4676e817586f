// Stand-in for a CameraX internal: capture callback forwarder (the library can't be had here); only what an unused branch of DispatchTask references.
package app.callbacks;

import android.hardware.camera2.CameraCaptureSession;

public class CaptureCallbackHolder {
    public CameraCaptureSession.CaptureCallback callback;
}
