// Stand-in for a CameraX internal: Recorder (the library can't be had here); only what an unused branch of CameraTaskRunner references.
package video;

import java.util.concurrent.Future;

public class PendingTask {
    public boolean cancelled;
    public Future<?> future;
}
