/*
 * Immutable record of a card's width, header, row, body and footer heights, total height and row
 * list, with value-based equality, hashing and a readable toString.
 */
package app.camera2;

import java.util.ArrayList;

public final class CardMetrics {
    public final float bodyHeight;
    public final float cardHeight;
    public final float cardWidth;
    public final float footerHeight;
    public final float headerHeight;
    public final float rowHeight;
    public final ArrayList rows;

    @Override
    public int hashCode() {
        // Combines the fields with the usual factor of 31 in declaration order, cardWidth through
        // cardHeight and then rows. Float.hashCode matches the Float.compare semantics used in
        // equals.
        return (((((((((((Float.hashCode(this.cardWidth) * 31) + Float.hashCode(this.headerHeight)) * 31) + Float.hashCode(this.rowHeight)) * 31) + Float.hashCode(this.bodyHeight)) * 31) + Float.hashCode(this.footerHeight)) * 31) + Float.hashCode(this.cardHeight)) * 31) + this.rows.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CardMetrics)) {
            return false;
        }
        CardMetrics metrics = (CardMetrics) other;
        // Float.compare makes NaN equal to NaN and 0.0f unequal to -0.0f, unlike ==, which keeps
        // equals consistent with hashCode.
        return Float.compare(this.cardWidth, metrics.cardWidth) == 0 && Float.compare(this.headerHeight, metrics.headerHeight) == 0 && Float.compare(this.rowHeight, metrics.rowHeight) == 0 && Float.compare(this.bodyHeight, metrics.bodyHeight) == 0 && Float.compare(this.footerHeight, metrics.footerHeight) == 0 && Float.compare(this.cardHeight, metrics.cardHeight) == 0 && this.rows.equals(metrics.rows);
    }

    @Override
    public String toString() {
        return "CardMetrics(cardWidth=" + this.cardWidth + ", headerHeight=" + this.headerHeight + ", rowHeight=" + this.rowHeight + ", bodyHeight=" + this.bodyHeight + ", footerHeight=" + this.footerHeight + ", cardHeight=" + this.cardHeight + ", rows=" + this.rows + ')';
    }

    /**
     * The rows list is stored by reference, so later changes to it also change equals and hashCode
     * results.
     */
    public CardMetrics(float cardWidth, float headerHeight, float rowHeight, float bodyHeight, float footerHeight, float cardHeight, ArrayList rows) {
        this.cardWidth = cardWidth;
        this.headerHeight = headerHeight;
        this.rowHeight = rowHeight;
        this.bodyHeight = bodyHeight;
        this.footerHeight = footerHeight;
        this.cardHeight = cardHeight;
        this.rows = rows;
    }
}
