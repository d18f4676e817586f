// Stand-in for CameraX's ProcessCameraProvider internals (the library can't be had here); only what an unused branch of CameraDispatcher references.
package provider;

import async.ListenableFuture;
import imaging.CameraRuntime;
import java.util.HashMap;
import java.util.Map;

public class CameraProviderState {
    public final Object lock = new Object();
    public CameraRuntime runtime;
    public Object initFuture;
    public ListenableFuture shutdownFuture;
    public final Map<Object, Object> cameraEntries = new HashMap<>();
    public final Map<Object, Object> configEntries = new HashMap<>();

    public void bind(Object runtime, Object context) {
    }
}
