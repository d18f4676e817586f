// Stand-in for a CameraX internal (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.controller;

import app.session.RequestApplier;

public class PreviewController {
    public RequestApplier target;
    public boolean inBackground;
}
