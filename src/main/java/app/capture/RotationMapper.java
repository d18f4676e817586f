/*
 * Maps points given in a rotated and optionally mirrored frame back into a fixed rectangle at
 * (left, top) of size width by height. The constructor derives the rotated frame's size once.
 * mapPoint then undoes the mirror and the rotation, one branch for each supported quarter turn.
 */
package app.capture;

public final class RotationMapper {
    public final int height;
    public final int left;
    public final boolean mirrored;
    public final int rotatedHeight;
    public final int rotatedWidth;
    public final int rotation;
    public final int top;
    public final int width;

    public RotationMapper(int left, int top, int width, int height, int rotation, boolean mirrored) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.mirrored = mirrored;
        // A quarter turn swaps the sides. For example, width 400, height 300 and rotation 90 give
        // rotatedWidth 300 and rotatedHeight 400.
        this.rotatedWidth = (rotation == 90 || rotation == 270) ? height : width;
        this.rotatedHeight = (rotation == 90 || rotation == 270) ? width : height;
    }

    // Maps a point of the rotated, optionally mirrored frame into the unrotated rectangle
    public final MappedPoint mapPoint(float x, float y) {
        // Mirroring flips x across the rotated width before the rotation is undone. With
        // rotatedWidth 300, an x of 20 becomes 280.
        float adjustedX = this.mirrored ? this.rotatedWidth - x : x;
        int angle = this.rotation;
        if (angle == 0) {
            return new MappedPoint(this.left + adjustedX, this.top + y);
        }
        if (angle == 90) {
            // Example: with left 0, top 0, height 300 and rotation 90, the point (0, 0) maps to
            // (0, 300), and (300, 400) maps to (400, 0).
            return new MappedPoint(this.left + y, (this.top + this.height) - adjustedX);
        }
        if (angle == 180) {
            return new MappedPoint((this.left + this.width) - adjustedX, (this.top + this.height) - y);
        }
        if (angle == 270) {
            return new MappedPoint((this.left + this.width) - y, this.top + adjustedX);
        }
        // The constructor accepts any rotation value, so an unsupported angle such as 45 fails
        // only here, on the first mapPoint call.
        throw new IllegalStateException(("Unsupported rotation: " + this.rotation).toString());
    }
}
