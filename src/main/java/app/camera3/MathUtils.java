/*
 * Keeps headings within one turn and measures the signed shortest turn between two of them.
 */
package app.camera3;

public abstract class MathUtils {

    /**
     * The angle in degrees wrapped into [0, 360), e.g. -90 gives 270 and 360 gives 0.
     */
    public static double normalizeAngle(double degrees) {
        // Java's % keeps the dividend's sign, e.g. -90 stays -90, hence the shift below.
        double wrapped = degrees % 360.0d;
        if (wrapped < 0.0d) {
            wrapped += 360.0d;
        }
        // A tiny negative remainder can round up to 360 when shifted.
        return wrapped >= 360.0d ? 0.0d : wrapped;
    }

    /**
     * The signed shortest turn in degrees from one heading to another, in [-180, 180), e.g. from
     * 350 to 10 gives 20 and from 10 to 350 gives -20.
     */
    public static double angleDifference(double from, double to) {
        // A half turn gives -180, e.g. from 0 to 180: 360 wraps to 0, minus 180.
        return normalizeAngle(to - from + 180.0d) - 180.0d;
    }
}
