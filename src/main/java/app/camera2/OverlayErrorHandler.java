/*
 * Routes an overlay error back to the camera controller: kind 0 wraps it in a CameraTaskRunner
 * posted to the controller's main handler, so handling happens on that thread. Any other kind does
 * nothing.
 */
package app.camera2;

import functions.ValueConsumer;

/**
 * Consumer whose action depends on kind. target is cast differently in each case.
 */
public final class OverlayErrorHandler
implements ValueConsumer {
    public final int kind;
    public final Object target;

    public OverlayErrorHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object error) {
        switch (kind) {
            case 0: {
                CameraController cameraController = (CameraController) target;
                // The error is reposted to the controller's handler. This is the last case, so no
                // return is needed.
                cameraController.mainHandler.post(new CameraTaskRunner(0, cameraController, (Throwable) error));
            }
        }
    }
}
