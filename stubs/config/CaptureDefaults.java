// Stand-in for CameraX's use-case option keys (the library can't be had here): rotation and aspect ratio.
package config;

public final class CaptureDefaults {

    private CaptureDefaults() {
    }

    /** The target rotation, a Surface.ROTATION_* value. */
    public static final String ROTATION = "camerax.core.imageOutput.targetRotation";
    /** The rotation the app asked for, kept apart from later changes. */
    public static final String APP_ROTATION = "camerax.core.imageOutput.appTargetRotation";
    /** The target aspect ratio: 0 is 4:3, 1 is 16:9. */
    public static final String MODE = "camerax.core.imageOutput.targetAspectRatio";
}
