package app.camera2;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Delivers each accepted fix to sink as a Fix and remembers it in lastFix for the next comparison.
 */
public final class FixLocationListener implements LocationListener {

    public final x8.m_2 shutdownFlag;
    public final x8.p_2 lastFix;
    public final ResultCallbackFunction sink;

    public FixLocationListener(x8.m_2 shutdownFlag, x8.p_2 lastFix, ResultCallbackFunction sink) {
        this.shutdownFlag = shutdownFlag;
        this.lastFix = lastFix;
        this.sink = sink;
    }

    public void onLocationChanged(Location loc) {
        loc.getClass();
        // Fixes are handled only while shutdownFlag is set.
        if (shutdownFlag.W) {
            Location last = (Location) lastFix.W;
            if (last != null) {
                // Drops a fix taken more than 5 s before the last delivered one; checked only when
                // both times are positive.
                if (loc.getTime() > 0L && last.getTime() > 0L && loc.getTime() + 5000L < last.getTime()) {
                    return;
                }

                boolean isCachedGps = x8.h.a(last.getProvider(), "gps") ||
                        x8.h.a(last.getProvider(), "fused");

                boolean recentCache = false;
                if (isCachedGps) {
                    long age = loc.getTime() - last.getTime();
                    if (age < 0L) age = 0L;
                    // A fix older than the cached one counts as age 0 and so as recent.
                    recentCache = age < 10000L;
                }

                boolean networkIsLess = false;
                if (x8.h.a(loc.getProvider(), "network")) {
                    // Example: cached accuracy 10 m gives a 30 m limit; a network fix at 31 m
                    // counts as worse.
                    if (loc.getAccuracy() > last.getAccuracy() * 1.5f + 15f) {
                        networkIsLess = true;
                    }
                }

                // A much less accurate network fix shortly after a GPS fix is ignored.
                if (recentCache && networkIsLess) {
                    return;
                }
            }

            // Stored before sink is invoked.
            lastFix.W = loc;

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
