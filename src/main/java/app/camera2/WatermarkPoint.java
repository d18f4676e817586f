/*
 * Immutable pair of float coordinates with value equality; Float.compare treats NaN as equal to
 * NaN and 0.0 as distinct from -0.0, matching Float.hashCode in hashCode.
 */
package app.camera2;

public final class WatermarkPoint {

    public final float pointX;
    public final float pointY;

    public WatermarkPoint(float pointX, float pointY) {
        this.pointX = pointX;
        this.pointY = pointY;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // A null or non-WatermarkPoint argument becomes null here, so equals returns false.
        WatermarkPoint otherPoint = (WatermarkPoint) (other instanceof WatermarkPoint ? other : null);
        return otherPoint != null
                ? Float.compare(this.pointX, otherPoint.pointX) == 0
                && Float.compare(this.pointY, otherPoint.pointY) == 0
                : false;
    }

    public final int hashCode() {
        int xHash = Float.hashCode(this.pointX);
        return xHash * 31 + Float.hashCode(this.pointY);
    }

    public final String toString() {
        return "WatermarkPoint(x=" + this.pointX + ", y=" + this.pointY + ")";
    }
}
