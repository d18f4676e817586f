// Stand-in for a CameraX internal: display rotation listener (the library can't be had here); only what an unused branch of DisplayChangeListener references.
package app.rotation;

import android.os.Handler;
import runtime.TargetRunnable;

public class DisplayRotationWatcher {
    public Handler handler;
    public TargetRunnable updateRunnable;

    public void update() {
    }
}
