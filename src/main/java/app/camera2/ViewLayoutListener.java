package app.camera2;

import android.view.View;

import preview.CameraPreviewView;

import app.camera3.MainThreadChecker;

public final class ViewLayoutListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final Object owner;

    public ViewLayoutListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (kind) {
            case 0: {
                CameraController cameraController = (CameraController) owner;
                // Rebind when there is no preview yet, or when the rotation differs from the
                // rotation last bound. Other layout passes do nothing.
                if (cameraController.preview == null
                        || cameraController.getRotation() != cameraController.boundRotation) {
                    cameraController.scheduleBind(true);
                }
                return;
            }

            default: {
                CameraPreviewView previewView = (CameraPreviewView) owner;
                // Only a change in width or height updates the preview. A move that keeps the same
                // size is ignored.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    previewView.update();
                    MainThreadChecker.check();
                    previewView.getViewPort();
                }
                return;
            }
        }
    }
}
