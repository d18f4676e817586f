/*
 * Forwards Android display events to a single target chosen at construction. onDisplayAdded and
 * onDisplayRemoved act only for the WindowManagerHolder kind, where they clear its cached display
 * and size under its lock. onDisplayChanged acts for every kind: it rebinds the camera, schedules
 * rotation updates, refreshes the preview, or clears the same caches.
 */
package app.capture;

import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.view.Display;

import app.device.WindowManagerHolder;
import app.rotation.DisplayRotationWatcher;

import view.CameraPreviewView;

/**
 * kind fixes both the target's type and the reaction: 0 a CameraController, 1 a
 * DisplayRotationWatcher, 2 a CameraPreviewView, any other value a WindowManagerHolder.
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
                WindowManagerHolder displayInfo = (WindowManagerHolder) this.target;
                // Both fields are nulled inside one synchronized block, so code that locks the
                // same object never sees one cache cleared and the other still set.
                synchronized (displayInfo.lock) {
                    displayInfo.displayCache = null;
                    displayInfo.sizeCache = null;
                }
                return;
        }
    }

    @Override  // android.hardware.display.DisplayManager.DisplayListener
    public final void onDisplayChanged(int i) {
        switch (this.kind) {
            case 0:
                CameraController cameraController = (CameraController) this.target;
                // View.getDisplay returns null while the view is not attached to a window. In that
                // case no rebind happens.
                Display display = cameraController.previewView.getDisplay();
                // Reconfigures only when the changed display is the camera view's own display and
                // currentRotation() differs from the stored boundRotation.
                if (display != null && i == display.getDisplayId() && cameraController.currentRotation() != cameraController.boundRotation) {
                    cameraController.bindCamera(false);
                }
                break;
            case 1:
                DisplayRotationWatcher host = (DisplayRotationWatcher) this.target;
                // update() runs now, and updateRunnable runs twice more, 150 ms and 500 ms later.
                host.update();
                // postDelayed queues each post separately, and no earlier posts are removed here.
                // Several quick display changes therefore stack several pending runs of the same
                // Runnable.
                Handler handler = host.handler;
                Runnable runnable = host.updateRunnable;
                handler.postDelayed(runnable, 150L);
                handler.postDelayed(runnable, 500L);
                return;
            case 2:
                CameraPreviewView displayHost = (CameraPreviewView) this.target;
                Display defaultDisplay = displayHost.getDisplay();
                // Changes to other displays are ignored. refresh runs only for the display the
                // preview view is attached to.
                if (defaultDisplay != null && i == defaultDisplay.getDisplayId()) {
                    displayHost.refresh();
                    return;
                }
                return;
            default:
                // Unlike the other kinds, a change to any display clears the caches, whatever its
                // id.
                WindowManagerHolder displayInfo = (WindowManagerHolder) this.target;
                synchronized (displayInfo.lock) {
                    displayInfo.displayCache = null;
                    displayInfo.sizeCache = null;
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
                WindowManagerHolder displayInfo = (WindowManagerHolder) this.target;
                synchronized (displayInfo.lock) {
                    displayInfo.displayCache = null;
                    displayInfo.sizeCache = null;
                }
                return;
        }
    }
}
