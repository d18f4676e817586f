/*
 * Holds a label, its value and a line limit, with value equality and a text form.
 */
package app.camera2;

import app.callbacks.FutureType;

import kotlin.jvm.internal.Intrinsics;

public final class TextRow {
    public final String label;
    public final int maxLines;
    public final String value;

    public int hashCode() {
        // Integer.hashCode of an int returns it unchanged, so this is the usual 31 combination of
        // label, value and maxLines. A null label or value throws here, although equals accepts
        // nulls.
        return (((this.label.hashCode() * 31 + Integer.hashCode(this.value.hashCode())) * 31) + Integer.hashCode(this.maxLines));
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TextRow)) {
            return false;
        }
        TextRow row = (TextRow) obj;
        // Strings are compared with Intrinsics.areEqual, so two null labels or values count as
        // equal.
        return Intrinsics.areEqual(this.label, row.label) && Intrinsics.areEqual(this.value, row.value) && this.maxLines == row.maxLines;
    }

    public String toString() {
        return FutureType.finish(new StringBuilder("Row(label=").append(this.label).append(", value=").append(this.value).append(", maxLines="), this.maxLines, ")");
    }

    public TextRow(String label, String value, int maxLines) {
        this.label = label;
        this.value = value;
        this.maxLines = maxLines;
    }
}
