/*
 * Rebinds the camera after a layout change when no preview exists yet or when the current rotation
 * differs from the last bound one. Only kind 0 has behaviour, and other kinds ignore layout
 * changes.
 */
package app.camera2;

import android.view.View;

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
                if (cameraController.preview == null
                        || cameraController.getRotation() != cameraController.boundRotation) {
                    cameraController.scheduleBind(true);
                }
                return;
            }
        }
    }
}
