/*
 * Forwards accepted location updates to sink as Fix objects, remembering the last accepted
 * Location in lastFix. Updates are handled only while shutdownFlag.element is true. An update is
 * dropped when it is more than 5 s older than the stored one, or when it is a much less accurate
 * network fix arriving within 10 s of a stored gps or fused fix; any other update replaces lastFix
 * and is reported.
 */
package app.camera2;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class FixLocationListener implements LocationListener {

    public final Ref.BooleanRef shutdownFlag;
    public final Ref.ObjectRef lastFix;
    public final ResultCallbackFunction sink;

    public FixLocationListener(Ref.BooleanRef shutdownFlag, Ref.ObjectRef lastFix, ResultCallbackFunction sink) {
        this.shutdownFlag = shutdownFlag;
        this.lastFix = lastFix;
        this.sink = sink;
    }

    public void onLocationChanged(Location loc) {
        loc.getClass();
        if (shutdownFlag.element) {
            Location last = (Location) lastFix.element;
            if (last != null) {
                // Example: stored time 20000 and new time 14000 give 19000 < 20000, so the update
                // is dropped; a non-positive time on either side skips this test.
                if (loc.getTime() > 0L && last.getTime() > 0L && loc.getTime() + 5000L < last.getTime()) {
                    return;
                }

                boolean isCachedGps = Intrinsics.areEqual(last.getProvider(), "gps") ||
                        Intrinsics.areEqual(last.getProvider(), "fused");

                boolean recentCache = false;
                if (isCachedGps) {
                    // Gap between the new and stored timestamps, clamped to 0 so an older update
                    // still counts as recent.
                    long age = loc.getTime() - last.getTime();
                    if (age < 0L) age = 0L;
                    recentCache = age < 10000L;
                }

                boolean networkIsLess = false;
                if (Intrinsics.areEqual(loc.getProvider(), "network")) {
                    // Example: a stored accuracy of 10 m sets the limit at 30 m, so a 31 m network
                    // fix counts as worse.
                    if (loc.getAccuracy() > last.getAccuracy() * 1.5f + 15f) {
                        networkIsLess = true;
                    }
                }

                // A much less accurate network fix shortly after a GPS fix is ignored.
                if (recentCache && networkIsLess) {
                    return;
                }
            }

            lastFix.element = loc;

            // Built the same way as LocationHelper.toFix: a null provider becomes "unknown", age
            // is clamped to 0 and a NaN or infinite bearing is dropped.
            Fix fixResult = new Fix(
                    loc.getLatitude(),
                    loc.getLongitude(),
                    loc.getAccuracy(),
                    loc.getProvider() != null ? loc.getProvider() : "unknown",
                    Math.max(0L, System.currentTimeMillis() - loc.getTime()),
                    (loc.hasBearing() && Math.abs(loc.getBearing()) <= Float.MAX_VALUE) ?
                            Float.valueOf(loc.getBearing()) : null
            );

            sink.invoke(fixResult);
        }
    }

    public void onProviderEnabled(String provider) {
        provider.getClass();
    }

    public void onProviderDisabled(String provider) {
        provider.getClass();
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {}
}
