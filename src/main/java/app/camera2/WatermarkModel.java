/*
 * An immutable value that holds the text lines, optional coordinates, timestamp and visibility
 * flags for one photo watermark. equals, hashCode and toString cover all thirteen fields, so two
 * models with the same contents compare equal and hash alike. The no-argument constructor gives
 * empty texts, no coordinates, the current time and every flag set to true.
 */
package app.camera2;

import app.callbacks.FutureType;

import kotlin.jvm.internal.Intrinsics;

public final class WatermarkModel {
    /**
     * Static table of seven entries, indexed 0 to 6.
     */
    public static final String[] WEEKDAY_NAMES;
    public final String unitTitle;
    public final String department;
    public final String actorName;
    public final String address;
    public final String weather;
    /**
     * Latitude and longitude may be null for no coordinates, and equals and hashCode both accept
     * null here; the five text fields, by contrast, must be non-null for hashCode.
     */
    public final Double latitude;
    public final Double longitude;
    /**
     * The no-argument constructor sets this from System.currentTimeMillis() at the moment the
     * model is built.
     */
    public final long timestampMs;
    public final boolean showTime;
    public final boolean showWeather;
    public final boolean showLocation;
    public final boolean showCoordinates;
    public final boolean showLogo;

    static {
        WEEKDAY_NAMES = new String[] { "\u661f\u671f\u65e5", "\u661f\u671f\u4e00", "\u661f\u671f\u4e8c", "\u661f\u671f\u4e09", "\u661f\u671f\u56db", "\u661f\u671f\u4e94", "\u661f\u671f\u516d" };
    }


    public WatermarkModel(final String unitTitle, final String department, final String actorName, final String address, final String weather, final Double latitude, final Double longitude, final long timestampMs, final boolean showTime, final boolean showWeather, final boolean showLocation, final boolean showCoordinates, final boolean showLogo) {
        this.unitTitle = unitTitle;
        this.department = department;
        this.actorName = actorName;
        this.address = address;
        this.weather = weather;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestampMs = timestampMs;
        this.showTime = showTime;
        this.showWeather = showWeather;
        this.showLocation = showLocation;
        this.showCoordinates = showCoordinates;
        this.showLogo = showLogo;
    }

    @Override
    public final boolean equals(final Object o) {
        // Intrinsics.areEqual is null-safe, so two null coordinates count as equal; the timestamp
        // and the flags compare as primitives.
        return this == o || (o instanceof WatermarkModel && Intrinsics.areEqual(this.unitTitle, ((WatermarkModel)o).unitTitle) && Intrinsics.areEqual(this.department, ((WatermarkModel)o).department) && Intrinsics.areEqual(this.actorName, ((WatermarkModel)o).actorName) && Intrinsics.areEqual(this.address, ((WatermarkModel)o).address) && Intrinsics.areEqual(this.weather, ((WatermarkModel)o).weather) && Intrinsics.areEqual(this.latitude, ((WatermarkModel)o).latitude) && Intrinsics.areEqual(this.longitude, ((WatermarkModel)o).longitude) && this.timestampMs == ((WatermarkModel)o).timestampMs && this.showTime == ((WatermarkModel)o).showTime && this.showWeather == ((WatermarkModel)o).showWeather && this.showLocation == ((WatermarkModel)o).showLocation && this.showCoordinates == ((WatermarkModel)o).showCoordinates && this.showLogo == ((WatermarkModel)o).showLogo);
    }

    @Override
    public final int hashCode() {
        // The text fields are folded with the multiplier 31 in declaration order. Then each
        // coordinate adds 0 when null, the timestamp follows, the four middle flags go through
        // FutureType.combineHash, and showLogo's hash is added last. Equal models give equal
        // hashes because every field compared in equals is included.
        final int textHash = ((((this.unitTitle.hashCode() * 31 + this.department.hashCode()) * 31 + this.actorName.hashCode()) * 31 + this.address.hashCode()) * 31 + this.weather.hashCode()) * 31;
        final Double latitude = this.latitude;
        int longitudeHash = 0;
        int latitudeHash;
        if (latitude == null) {
            latitudeHash = 0;
        }
        else {
            latitudeHash = latitude.hashCode();
        }
        final int partialHash = (textHash + latitudeHash) * 31;
        final Double longitude = this.longitude;
        if (longitude != null) {
            longitudeHash = longitude.hashCode();
        }
        return Boolean.hashCode(this.showLogo) + FutureType.combineHash(FutureType.combineHash(FutureType.combineHash(FutureType.combineHash((Long.hashCode(this.timestampMs) + (partialHash + longitudeHash) * 31) * 31, 31, this.showTime), 31, this.showWeather), 31, this.showLocation), 31, this.showCoordinates);
    }

    @Override
    public final String toString() {
        // Lists every field by name in declaration order, printing null coordinates as null.
        return "WatermarkModel(unitTitle=" + this.unitTitle + ", department=" + this.department + ", actorName=" + this.actorName + ", address=" + this.address + ", weather=" + this.weather + ", latitude=" + this.latitude + ", longitude=" + this.longitude + ", timestampMs=" + this.timestampMs + ", showTime=" + this.showTime + ", showWeather=" + this.showWeather + ", showLocation=" + this.showLocation + ", showCoordinates=" + this.showCoordinates + ", showLogo=" + this.showLogo + ")";
    }

    public WatermarkModel() {
        // Defaults use empty strings rather than null, which keeps hashCode from throwing on the
        // text fields.
        this("", "", "", "", "", null, null, System.currentTimeMillis(), true, true, true, true, true);
    }
}
