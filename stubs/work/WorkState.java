// Stand-in for a CameraX internal (the library can't be had here); only what an unused branch of CameraTaskRunner references.
package work;

import app.camera.CameraDispatcher;

public class WorkState {
    public Runnable onStart;
    public CameraDispatcher owner;

    public Integer key() {
        return null;
    }
}
