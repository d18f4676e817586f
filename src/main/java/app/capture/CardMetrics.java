/*
 * Holds one fixed set of card layout measurements: the card width, the header, row, body and
 * footer heights, the overall card height and a list of rows. No value is derived here. Everything
 * is stored as given, and equality and hashing cover every field, so instances built from equal
 * inputs behave as equal keys.
 */
package app.capture;

import java.util.ArrayList;

public final class CardMetrics {
    public final float cardHeight;
    public final float cardWidth;
    public final float footerHeight;
    public final float headerHeight;
    public final float rowHeight;
    public final float bodyHeight;
    /**
     * The caller's list itself is stored, not a copy, so later changes to it change the equals,
     * hashCode and toString results. It must be non-null for equals and hashCode.
     */
    public final ArrayList rows;

    /**
     * Arguments come in width, header, row, body, footer, total order, which differs from the
     * field declaration order, so positional callers must follow this signature.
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

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof CardMetrics) {
            CardMetrics cardMetrics = (CardMetrics) obj;
            // Float.compare counts NaN as equal to NaN and 0.0f as different from -0.0f, which
            // agrees with Float.hashCode below.
            if (Float.compare(this.cardWidth, cardMetrics.cardWidth) == 0 && Float.compare(this.headerHeight, cardMetrics.headerHeight) == 0 && Float.compare(this.rowHeight, cardMetrics.rowHeight) == 0 && Float.compare(this.bodyHeight, cardMetrics.bodyHeight) == 0 && Float.compare(this.footerHeight, cardMetrics.footerHeight) == 0 && Float.compare(this.cardHeight, cardMetrics.cardHeight) == 0 && this.rows.equals(cardMetrics.rows)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.rows.hashCode() + ((Float.hashCode(this.cardHeight) + ((Float.hashCode(this.footerHeight) + ((Float.hashCode(this.bodyHeight) + ((Float.hashCode(this.rowHeight) + ((Float.hashCode(this.headerHeight) + (Float.hashCode(this.cardWidth) * 31)) * 31)) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "CardMetrics(cardWidth=" + this.cardWidth + ", headerHeight=" + this.headerHeight + ", rowHeight=" + this.rowHeight + ", bodyHeight=" + this.bodyHeight + ", footerHeight=" + this.footerHeight + ", cardHeight=" + this.cardHeight + ", rows=" + this.rows + ")";
    }
}
