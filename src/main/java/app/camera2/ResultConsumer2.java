package app.camera2;

import functions.ValueConsumer;

/**
 * Consumer whose action depends on kind. target is cast differently in each case.
 */
public final class ResultConsumer2
implements ValueConsumer {
    public final int kind;
    public final Object target;

    public ResultConsumer2(Object object, int n) {
        this.kind = n;
        this.target = object;
    }

    @Override
    public final void accept(Object object) {
        int n = this.kind;
        Object object2 = this.target;
        switch (n) {
            case 0: {
                CameraController cameraController = (CameraController) object2;
                // The error is reposted to the controller's handler. This is the last case, so no
                // return is needed.
                cameraController.mainHandler.post(new CameraTaskRunner(0, cameraController, (Throwable) object));
            }
        }
    }
}
