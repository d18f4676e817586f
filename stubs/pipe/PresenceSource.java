// Stand-in for a camera-pipe internal (the library can't be had here); only what an unused branch of CameraTaskRunner references.
package pipe;

import java.util.concurrent.atomic.AtomicBoolean;
import tasks.TaskHandle;

public class PresenceSource {
    public final AtomicBoolean collecting = new AtomicBoolean();
    public TaskHandle job;
}
