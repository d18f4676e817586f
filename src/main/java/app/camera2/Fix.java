/*
 * Immutable location result handed to consumers: coordinates, accuracy in meters, provider name,
 * age in milliseconds and an optional bearing. toMap flattens it into a string-keyed map, and
 * equals and hashCode compare all six fields, with bearing compared null-safely.
 */
package app.camera2;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class Fix {

    public final double latitude;
    public final double longitude;
    public final float accuracyMeters;
    public final String provider;
    /**
     * Builders in this package set it to the time since the location's own timestamp, clamped to
     * 0.
     */
    public final long ageMs;
    /**
     * Null when the location had no usable bearing; toMap then leaves out the "bearing" key.
     */
    public final Float bearingDegrees;

    public Fix(double latitude, double longitude, float accuracyMeters, String provider, long ageMs, Float bearingDegrees) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracyMeters = accuracyMeters;
        this.provider = provider;
        this.ageMs = ageMs;
        this.bearingDegrees = bearingDegrees;
    }

    /**
     * LinkedHashMap keeps insertion order, so keys come out as lat, lon, accuracy, provider, ageMs
     * and then bearing; primitives are boxed to Double, Float and Long.
     */
    public final Map toMap() {
        Map map = new LinkedHashMap();
        map.put("lat", this.latitude);
        map.put("lon", this.longitude);
        map.put("accuracy", this.accuracyMeters);
        map.put("provider", this.provider);
        map.put("ageMs", this.ageMs);
        Float bearing = this.bearingDegrees;
        if (bearing != null) {
            map.put("bearing", bearing);
        }

        return map;
    }

    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Fix) {
                Fix otherFix = (Fix) other;
                // Double.compare and Float.compare treat NaN as equal to NaN and 0.0 as different
                // from -0.0, which keeps equals consistent with hashCode.
                if (Double.compare(this.latitude, otherFix.latitude) != 0 || Double.compare(this.longitude, otherFix.longitude) != 0 || Float.compare(this.accuracyMeters, otherFix.accuracyMeters) != 0 || !this.provider.equals(otherFix.provider) || this.ageMs != otherFix.ageMs || !Intrinsics.areEqual(this.bearingDegrees, otherFix.bearingDegrees)) {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }

    public final int hashCode() {
        int result = Double.hashCode(this.latitude);
        int longitudeHash = Double.hashCode(this.longitude);
        int accuracyHash = Float.hashCode(this.accuracyMeters);
        int providerHash = this.provider.hashCode();
        // A chain with multiplier 31 over the same fields as equals; a null bearing adds 0.
        result = ((((result * 31 + longitudeHash) * 31 + accuracyHash) * 31 + providerHash) * 31 + Long.hashCode(this.ageMs)) * 31;
        Float bearing = this.bearingDegrees;
        return result + (bearing == null ? 0 : bearing.hashCode());
    }

    public final String toString() {
        return "Fix(latitude=" + this.latitude + ", longitude=" + this.longitude + ", accuracyMeters=" + this.accuracyMeters + ", provider=" + this.provider + ", ageMs=" + this.ageMs + ", bearingDegrees=" + this.bearingDegrees + ")";
    }
}
