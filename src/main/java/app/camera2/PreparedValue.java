/*
 * Pairs a value, which may be null, with a flag saying whether it was created, and compares both.
 */
package app.camera2;

import kotlin.jvm.internal.Intrinsics;

public final class PreparedValue {
    public final boolean created;
    public final Object value;

    @Override
    public int hashCode() {
        Object obj = this.value;
        // A null value contributes 0, so a null value hashes to just the flag's hash.
        return ((obj == null ? 0 : obj.hashCode()) * 31) + Boolean.hashCode(this.created);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PreparedValue)) {
            return false;
        }
        PreparedValue prepared = (PreparedValue) other;
        // Intrinsics.areEqual treats two null values as equal.
        return Intrinsics.areEqual(this.value, prepared.value) && this.created == prepared.created;
    }

    @Override
    public String toString() {
        // Labelled "Prepared" rather than with the class name.
        return "Prepared(value=" + this.value + ", created=" + this.created + ')';
    }

    public PreparedValue(boolean created, Object value) {
        this.value = value;
        this.created = created;
    }
}
