/*
 * Ties a TextRow to its split lines and the height they take up, compared by all three fields.
 */
package app.camera2;

import java.util.List;

public final class RowLayout {
    public final float height;
    public final List lines;
    public final TextRow row;

    @Override
    public String toString() {
        return "RowLayout(row=" + this.row + ", lines=" + this.lines + ", height=" + this.height + ')';
    }

    @Override
    public int hashCode() {
        // Calls row and lines directly, so a null in either throws NullPointerException here.
        return ((((this.row.hashCode() * 31) + this.lines.hashCode()) * 31) + Float.hashCode(this.height));
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RowLayout)) {
            return false;
        }
        RowLayout layout = (RowLayout) other;
        // Height uses Float.compare, so NaN heights compare equal to each other, matching
        // Float.hashCode.
        return this.row.equals(layout.row) && this.lines.equals(layout.lines) && Float.compare(this.height, layout.height) == 0;
    }

    public RowLayout(TextRow row, List lines, float height) {
        this.row = row;
        this.lines = lines;
        this.height = height;
    }
}
