// Stand-in for CameraX's CameraOrientationUtil.surfaceRotationToDegrees and ImageUtil.getRotatedAspectRatio (the library can't be had here).
package usecase;

import android.util.Rational;

public final class OrientationUtil {

    private OrientationUtil() {
    }

    /** Surface.ROTATION_0..ROTATION_270 to 0..270 degrees. */
    public static int surfaceRotationToDegrees(int rotation) {
        switch (rotation) {
            case 0:
                return 0;
            case 1:
                return 90;
            case 2:
                return 180;
            case 3:
                return 270;
            default:
                throw new IllegalArgumentException("Unsupported surface rotation: " + rotation);
        }
    }

    /** The aspect ratio seen after turning by the degrees: inverted at 90 and 270. */
    public static Rational rotatedAspectRatio(int degrees, Rational aspectRatio) {
        if (degrees == 90 || degrees == 270) {
            return new Rational(aspectRatio.getDenominator(), aspectRatio.getNumerator());
        }
        return new Rational(aspectRatio.getNumerator(), aspectRatio.getDenominator());
    }
}
