/*
 * Holds the URI of a watermarked item together with the URI of its source, compared by both.
 */
package app.camera2;

import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

public final class SavedPair {
    public final Uri source;
    public final Uri watermarked;

    @Override
    public int hashCode() {
        // Hashes watermarked first, then source; the constructor's null checks make the direct
        // calls safe from NullPointerException.
        return (this.watermarked.hashCode() * 31) + this.source.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SavedPair)) {
            return false;
        }
        SavedPair savedPair = (SavedPair) other;
        return Intrinsics.areEqual(this.watermarked, savedPair.watermarked) && Intrinsics.areEqual(this.source, savedPair.source);
    }

    @Override
    public String toString() {
        return "SavedPair(watermarked=" + this.watermarked + ", source=" + this.source + ")";
    }

    public SavedPair(Uri watermarked, Uri source) {
        // getClass throws NullPointerException for a null argument, so both URIs are always
        // present.
        watermarked.getClass();
        source.getClass();
        this.watermarked = watermarked;
        this.source = source;
    }
}
