/*
 * An immutable description of one watermark: five text fields, optional coordinates, a timestamp
 * and five show flags. The no-argument constructor fills in empty text, null coordinates, the
 * current time and every flag set to true. Equality and hashing cover all thirteen fields, with
 * nulls allowed only in the two coordinates.
 */
package app.capture;

import app.callbacks.FutureType;

import kotlin.jvm.internal.Intrinsics;

public final class WatermarkModel {
    public final String unitTitle;
    public final String department;
    public final String actorName;
    public final String address;
    public final String weather;
    /**
     * The coordinates are boxed Doubles, so a missing location is null rather than a number such
     * as 0.0.
     */
    public final Double latitude;
    public final Double longitude;
    /**
     * The default constructor takes this value from System.currentTimeMillis, which counts
     * milliseconds since the Unix epoch.
     */
    public final long timestampMs;
    public final boolean showTime;
    public final boolean showWeather;
    public final boolean showLocation;
    public final boolean showCoordinates;
    public final boolean showLogo;

    /**
     * Holds seven weekday names, with Sunday at index 0 and Saturday at index 6.
     */
    public static final String[] WEEKDAY_NAMES = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public WatermarkModel(String unitTitle, String department, String actorName, String address, String weather, Double latitude, Double longitude, long timestampMs, boolean showTime, boolean showWeather, boolean showLocation, boolean showCoordinates, boolean showLogo) {
        // Calling getClass on a null reference throws NullPointerException, so the five text
        // fields are never null. hashCode depends on this when it calls their hashCode directly.
        unitTitle.getClass();
        department.getClass();
        actorName.getClass();
        address.getClass();
        weather.getClass();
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

    public WatermarkModel() {
        // The timestamp is read at construction time, so two default instances made in different
        // milliseconds are not equal.
        this("", "", "", "", "", null, null, System.currentTimeMillis(), true, true, true, true, true);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WatermarkModel)) {
            return false;
        }
        WatermarkModel watermarkModel = (WatermarkModel) obj;
        // Intrinsics.areEqual compares nulls safely. For the Double fields it defers to
        // Double.equals, which counts NaN as equal to NaN and 0.0 as different from -0.0.
        return Intrinsics.areEqual(this.unitTitle, watermarkModel.unitTitle) && Intrinsics.areEqual(this.department, watermarkModel.department) && Intrinsics.areEqual(this.actorName, watermarkModel.actorName) && Intrinsics.areEqual(this.address, watermarkModel.address) && Intrinsics.areEqual(this.weather, watermarkModel.weather) && Intrinsics.areEqual(this.latitude, watermarkModel.latitude) && Intrinsics.areEqual(this.longitude, watermarkModel.longitude) && this.timestampMs == watermarkModel.timestampMs && this.showTime == watermarkModel.showTime && this.showWeather == watermarkModel.showWeather && this.showLocation == watermarkModel.showLocation && this.showCoordinates == watermarkModel.showCoordinates && this.showLogo == watermarkModel.showLogo;
    }

    @Override
    public final int hashCode() {
        // Each text hash is added and the running total is multiplied by 31, in declaration order.
        // Swapping two text values therefore usually changes the result.
        int textHash = (this.weather.hashCode() + ((this.address.hashCode() + ((this.actorName.hashCode() + ((this.department.hashCode() + (this.unitTitle.hashCode() * 31)) * 31)) * 31)) * 31)) * 31;
        Double d = this.latitude;
        // A null coordinate adds 0, so a null latitude and a latitude whose Double hash is 0 give
        // the same hash.
        int latitudeHash = (textHash + (d == null ? 0 : d.hashCode())) * 31;
        Double d2 = this.longitude;
        // The longitude and timestamp are folded in the same way, and the first four flags go
        // through FutureType.combineHash with 31. showLogo's hash is added last without a further
        // multiplication.
        return Boolean.hashCode(this.showLogo) + FutureType.combineHash(FutureType.combineHash(FutureType.combineHash(FutureType.combineHash((Long.hashCode(this.timestampMs) + ((latitudeHash + (d2 != null ? d2.hashCode() : 0)) * 31)) * 31, 31, this.showTime), 31, this.showWeather), 31, this.showLocation), 31, this.showCoordinates);
    }

    @Override
    public final String toString() {
        return "WatermarkModel(unitTitle=" + this.unitTitle + ", department=" + this.department + ", actorName=" + this.actorName + ", address=" + this.address + ", weather=" + this.weather + ", latitude=" + this.latitude + ", longitude=" + this.longitude + ", timestampMs=" + this.timestampMs + ", showTime=" + this.showTime + ", showWeather=" + this.showWeather + ", showLocation=" + this.showLocation + ", showCoordinates=" + this.showCoordinates + ", showLogo=" + this.showLogo + ")";
    }
}
