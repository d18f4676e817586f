// Stand-in for a camera-pipe internal (the library can't be had here); only what an unused branch of CameraTaskRunner references.
package core;

import android.os.HandlerThread;
import holder.ComponentHolder;
import java.util.concurrent.Executor;

public class CameraRuntime {
    public ComponentHolder components;
    public HandlerThread handlerThread;
    public Executor executor;
}
