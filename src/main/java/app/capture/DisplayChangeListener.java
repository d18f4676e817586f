package app.capture;

import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.view.Display;

import t.c1_2;

/**
 * kind fixes both the target's type and the reaction: 0 a CameraController, 1 a j7.g_2, 2 an
 * o1.j_2, any other value a c1_2.
 */
public final class DisplayChangeListener implements DisplayManager.DisplayListener {
    public final Object target;
    public final int kind;

    public DisplayChangeListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override  // android.hardware.display.DisplayManager.DisplayListener
    public final void onDisplayAdded(int i) {
        switch (this.kind) {
            case 0:
            case 1:
            case 2:
                return;
            default:
                c1_2 displayInfo = (c1_2) this.target;
                synchronized (displayInfo.c) {
                    displayInfo.d = null;
                    displayInfo.f = null;
                }
                return;
        }
    }

    @Override  // android.hardware.display.DisplayManager.DisplayListener
    public final void onDisplayChanged(int i) {
        switch (this.kind) {
            case 0:
                CameraController cameraController = (CameraController) this.target;
                Display display = cameraController.c.getDisplay();
                // Reconfigures only when the changed display is the camera view's own display and
                // b() differs from the stored C.
                if (display != null && i == display.getDisplayId() && cameraController.b() != cameraController.C) {
                    cameraController.f(false);
                }
                break;
            case 1:
                j7.g_2 host = (j7.g_2) this.target;
                // a() runs now, and b0 runs twice more, 150 ms and 500 ms later.
                host.a();
                Handler handler = host.a0;
                Runnable runnable = host.b0;
                handler.postDelayed(runnable, 150L);
                handler.postDelayed(runnable, 500L);
                return;
            case 2:
                o1.j_2 displayHost = (o1.j_2) this.target;
                Display defaultDisplay = displayHost.getDefaultDisplay();
                // Changes on any display other than the default one are ignored.
                if (defaultDisplay != null && i == defaultDisplay.getDisplayId()) {
                    displayHost.a();
                    return;
                }
                return;
            default:
                c1_2 displayInfo = (c1_2) this.target;
                synchronized (displayInfo.c) {
                    displayInfo.d = null;
                    displayInfo.f = null;
                    return;
                }
        }
    }

    @Override  // android.hardware.display.DisplayManager.DisplayListener
    public final void onDisplayRemoved(int i) {
        switch (this.kind) {
            case 0:
            case 1:
            case 2:
                return;
            default:
                c1_2 displayInfo = (c1_2) this.target;
                synchronized (displayInfo.c) {
                    displayInfo.d = null;
                    displayInfo.f = null;
                }
                return;
        }
    }
}
