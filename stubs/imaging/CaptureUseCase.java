// Stand-in for CameraX's ImageCapture (the library can't be had here); only what an unused branch of CameraDispatcher references.
package imaging;

import java.util.concurrent.atomic.AtomicReference;

public class CaptureUseCase {
    public final AtomicReference<Integer> lockedMode = new AtomicReference<>();

    public int currentMode() {
        return 0;
    }

    public void applyCurrentMode() {
    }
}
