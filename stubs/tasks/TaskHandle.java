// Stand-in for a kotlinx.coroutines Job (the library can't be had here); only what an unused branch of CameraTaskRunner references.
package tasks;

import java.util.concurrent.CancellationException;

public interface TaskHandle {
    void cancel(CancellationException cause);
}
