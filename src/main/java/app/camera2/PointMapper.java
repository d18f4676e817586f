/*
 * Maps a point given in rotated, optionally mirrored display coordinates back onto a rectangle of
 * the sensor image. The constructor derives the display size from the sensor size and rotation,
 * and mapPoint mirrors x first and then undoes the rotation.
 */
package app.camera2;

public final class PointMapper {
    public final int rotation;
    public final int sensorHeight;
    public final int sensorWidth;
    public final int sensorLeft;
    public final int sensorTop;
    public final boolean mirrored;
    public final int displayWidth;
    public final int displayHeight;

    public PointMapper(final int sensorLeft, final int sensorTop, final int sensorWidth, final int sensorHeight, final int rotation, final boolean mirrored) {
        this.sensorLeft = sensorLeft;
        this.sensorTop = sensorTop;
        this.sensorWidth = sensorWidth;
        this.sensorHeight = sensorHeight;
        this.rotation = rotation;
        this.mirrored = mirrored;
        int displayWidth;
        // Quarter turns swap the axes: a 4000x3000 sensor area at rotation 90 gives a display 3000
        // wide and 4000 high.
        if (rotation == 90 || rotation == 270) {
            displayWidth = sensorHeight;
        }
        else {
            displayWidth = sensorWidth;
        }
        this.displayWidth = displayWidth;
        int displayHeight;
        if (rotation == 90 || rotation == 270) {
            displayHeight = sensorWidth;
        }
        else {
            displayHeight = sensorHeight;
        }
        this.displayHeight = displayHeight;
    }

    public final WatermarkPoint mapPoint(final float x, final float y) {
        float mappedX = x;
        // Mirroring flips x across the display width before the rotation is undone, so x = 100 on
        // a 3000-wide display becomes 2900.
        if (mirrored) {
            mappedX = this.displayWidth - x;
        }
        // Example at rotation 90 with left 0, top 0, sensorHeight 3000, not mirrored: (100, 200)
        // maps to (200, 2900). Any rotation other than 0, 90, 180 or 270, including 360 or a
        // negative value, throws.
        return switch (this.rotation) {
            default -> throw new IllegalStateException(new StringBuilder().append("Unsupported rotation: ").append(this.rotation).toString().toString());
            case 270 -> new WatermarkPoint(this.sensorLeft + this.sensorWidth - y, this.sensorTop + mappedX);
            case 180 -> new WatermarkPoint(this.sensorLeft + this.sensorWidth - mappedX, this.sensorTop + this.sensorHeight - y);
            case 90 -> new WatermarkPoint(this.sensorLeft + y, this.sensorTop + this.sensorHeight - mappedX);
            case 0 -> new WatermarkPoint(this.sensorLeft + mappedX, this.sensorTop + y);
        };
    }
}
