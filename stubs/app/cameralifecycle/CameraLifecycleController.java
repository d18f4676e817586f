// Stand-in for a CameraX internal (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.cameralifecycle;

import app.session.RequestApplier;

public class CameraLifecycleController {
    public RequestApplier target;
    public boolean disconnected;
}
