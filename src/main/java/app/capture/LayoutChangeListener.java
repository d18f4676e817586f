/*
 * Reacts to view layout changes in one of two ways chosen by mode: mode 0 may rebind a camera
 * controller, and any other mode may refresh a preview view and then read its viewport.
 */
package app.capture;

import android.view.View;

import g5.rb;

import view.CameraPreviewView;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int mode;
    public final Object target;

    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (mode) {
            case 0:
                CameraController cameraController = (CameraController) target;
                // Rebinding happens when no camera is bound yet or the current rotation differs
                // from the one recorded at bind time. A layout pass with unchanged rotation and a
                // bound camera is ignored.
                if (cameraController.camera == null || cameraController.currentRotation() != cameraController.boundRotation) {
                    cameraController.bindCamera(true);
                    return;
                }
                return;
            default:
                CameraPreviewView previewView = (CameraPreviewView) target;
                // Only a change in width or height triggers a refresh. Moving from left 0, right
                // 100 to left 10, right 110 keeps the width at 100 and does nothing.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    previewView.refresh();
                    rb.a();
                    previewView.getViewPort();
                    return;
                }
        }
    }

    public LayoutChangeListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }
}
