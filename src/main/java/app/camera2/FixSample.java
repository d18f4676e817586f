/*
 * Immutable snapshot of a Location used for ranking fixes: coordinates, accuracy, provider and the
 * fix's own timestamp rather than an age, so it does not depend on when it was built.
 * LocationHelper.toFixSample creates them, isBetterFix compares them, and getBestLastKnownLocation
 * uses equals through indexOf to find the Location a chosen sample came from.
 */
package app.camera2;

public final class FixSample {

    public final double latitude;
    public final double longitude;
    public final float accuracyMeters;
    public final String provider;
    /**
     * Callers treat zero or negative values as an unknown time.
     */
    public final long timeMs;

    public FixSample(double latitude, double longitude, float accuracyMeters, String provider, long timeMs) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracyMeters = accuracyMeters;
        this.provider = provider;
        this.timeMs = timeMs;
    }

    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof FixSample) {
                FixSample otherSample = (FixSample) other;
                // Field-by-field value equality, so two Locations with identical values give equal
                // samples and indexOf finds the first of them.
                if (Double.compare(this.latitude, otherSample.latitude) != 0 || Double.compare(this.longitude, otherSample.longitude) != 0 || Float.compare(this.accuracyMeters, otherSample.accuracyMeters) != 0 || !this.provider.equals(otherSample.provider) || this.timeMs != otherSample.timeMs) {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }

    public final int hashCode() {
        int latitudeHash = Double.hashCode(this.latitude);
        int longitudeHash = Double.hashCode(this.longitude);
        int accuracyHash = Float.hashCode(this.accuracyMeters);
        int providerHash = this.provider.hashCode();
        // Uses the same five fields as equals, so equal samples hash alike.
        return (((latitudeHash * 31 + longitudeHash) * 31 + accuracyHash) * 31 + providerHash) * 31 + Long.hashCode(this.timeMs);
    }

    public final String toString() {
        return "FixSample(latitude=" + this.latitude + ", longitude=" + this.longitude + ", accuracyMeters=" + this.accuracyMeters + ", provider=" + this.provider + ", timeMs=" + this.timeMs + ")";
    }


}
