/*
 * Reacts to display events in one of four ways chosen by kind, with target cast to match. Kind 0
 * asks a CameraController to rebind when its display's rotation no longer matches the bound
 * rotation. Kind 1 makes a DisplayRotationWatcher update now and again later, and kind 2 refreshes
 * a CameraPreviewView; these three kinds act only on change events. Any other kind treats target
 * as a WindowManagerHolder and drops its display and size caches on every add, change or remove.
 */
package app.camera2;

import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.view.Display;

import app.rotation.DisplayRotationWatcher;

import view.CameraPreviewView;

import app.device.WindowManagerHolder;

public final class DisplayChangeListener implements DisplayManager.DisplayListener {

    public final int kind;
    public final Object target;

    public DisplayChangeListener(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onDisplayAdded(final int displayId) {
        // The default branch sits first and falls through into the shared break, so kinds 0 to 2
        // ignore added displays.
        switch (this.kind) {
            default: {
                final WindowManagerHolder windowManagerHolder = (WindowManagerHolder) this.target;
                // Both caches are cleared inside one lock section, so code holding the same lock
                // never sees one cleared and the other still set.
                synchronized (windowManagerHolder.lock) {
                    windowManagerHolder.displayCache = null;
                    windowManagerHolder.sizeCache = null;
                }
            }
            case 0:
            case 1:
            case 2:
                break;
        }
    }

    @Override
    public void onDisplayChanged(final int displayId) {
        switch (this.kind) {
            default: {
                final WindowManagerHolder windowManagerHolder = (WindowManagerHolder) this.target;
                synchronized (windowManagerHolder.lock) {
                    windowManagerHolder.displayCache = null;
                    windowManagerHolder.sizeCache = null;
                    return;
                }
            }
            case 2: {
                final CameraPreviewView cameraPreviewView = (CameraPreviewView) this.target;
                final Display defaultDisplay = cameraPreviewView.getDisplay();
                // getDisplay() is null while the view is detached, and events for any other
                // display ID are ignored.
                if (defaultDisplay != null && defaultDisplay.getDisplayId() == displayId) {
                    cameraPreviewView.refresh();
                }
                return;
            }
            case 1: {
                final DisplayRotationWatcher rotationWatcher = (DisplayRotationWatcher) this.target;
                rotationWatcher.update();
                final Handler handler = rotationWatcher.handler;
                final runtime.TargetRunnable updateRunnable = rotationWatcher.updateRunnable;
                // The same update runnable is posted at 150 ms and 500 ms, so one change event
                // makes the watcher update three times in all.
                handler.postDelayed(updateRunnable, 150L);
                handler.postDelayed(updateRunnable, 500L);
                return;
            }
            case 0: {
                final CameraController cameraController = (CameraController) this.target;
                final Display display = cameraController.previewView.getDisplay();
                // Rebinds only on an actual rotation change: further events while the rotation
                // still equals boundRotation do nothing.
                if (display != null && displayId == display.getDisplayId() && cameraController.getRotation() != cameraController.boundRotation) {
                    cameraController.scheduleBind(false);
                }
                return;
            }
        }
    }

    @Override
    public void onDisplayRemoved(final int displayId) {
        switch (this.kind) {
            default: {
                final WindowManagerHolder windowManagerHolder = (WindowManagerHolder) this.target;
                synchronized (windowManagerHolder.lock) {
                    windowManagerHolder.displayCache = null;
                    windowManagerHolder.sizeCache = null;
                }
            }
            case 0:
            case 1:
            case 2:
                break;
        }
    }
}
