// Stand-in for CameraX's UseCase (the library can't be had here): the target rotation and the camera it is bound to.
package usecase;

import config.CaptureDefaults;
import config.ImmutableOptions;

import provider.Camera;

public abstract class UseCase {

    public final ImmutableOptions options;
    public int targetRotation;
    /** The camera this use case is bound to, or null while unbound. */
    public Camera camera;

    protected UseCase(ImmutableOptions options) {
        this.options = options;
        this.targetRotation = (Integer) options.retrieve(CaptureDefaults.ROTATION, 0);
    }

    public int getTargetRotation() {
        return targetRotation;
    }

    /** Sets the target rotation (a Surface.ROTATION_* value); true when it changed. */
    public boolean updateTargetRotation(int rotation) {
        if (rotation == targetRotation) {
            return false;
        }
        targetRotation = rotation;
        return true;
    }

    /** Tells the camera that the output's rotation changed; without a device there is nothing to redo. */
    public void notifyRotationChanged() {
    }
}
