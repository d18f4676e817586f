/*
 * Finishes a one-shot location request. On its first invoke it unregisters the listener held in
 * the shared reference, clears the handler, chooses between the delivered fix and the last-known
 * one, and hands the dispatcher a LocationFix or null. The done array is shared by reference with
 * its creator, so once any holder marks it, further invokes do nothing.
 */
package app.capture;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class LocationResolver implements Function1 {
    /**
     * A one-element array, so every holder of the same array reads and sets the same flag.
     */
    public final boolean[] done;
    public final Handler handler;
    public final Location lastKnownLocation;
    public final ResultDispatcher callback;
    public final LocationManager locationManager;
    /**
     * Read only at invoke time, so element may be filled in after this object is made.
     */
    public final Ref.ObjectRef listener;

    public LocationResolver(boolean[] done, Handler handler, Location location, ResultDispatcher resultDispatcher, LocationManager locationManager, Ref.ObjectRef listener) {
        this.done = done;
        this.handler = handler;
        this.lastKnownLocation = location;
        this.callback = resultDispatcher;
        this.locationManager = locationManager;
        this.listener = listener;
    }

    @Override
    public final Object invoke(Object obj) {
        LocationManager locationManager = this.locationManager;
        Ref.ObjectRef listener = this.listener;
        Location location = (Location) obj;
        // The shared done flag lets only the first delivery through; later calls only return.
        if (!this.done[0]) {
            this.done[0] = true;
            LocationFix locationFix = null;
            try {
                // A failure to unregister is ignored so the result is still delivered.
                locationManager.removeUpdates((LocationListener) listener.element);
            } catch (Throwable ignored) {
            }
            // A null token removes every pending callback and message on this handler.
            this.handler.removeCallbacksAndMessages(null);
            Location lastKnown = this.lastKnownLocation;
            if (location == null) {
                // With no new fix, the last-known location is used whatever its age or accuracy.
                location = lastKnown;
            } else if (lastKnown != null) {
                // 新定位精度没有明显更好且上次定位仍在一分钟内时，沿用上次定位
                boolean muchMoreAccurate = location.getAccuracy() < lastKnown.getAccuracy() * 0.5f;
                boolean lastKnownIsRecent = System.currentTimeMillis() - lastKnown.getTime() < 60000;
                // e.g. last fix 50 m and 40 s old: a new 30 m fix is not under 25 m, so the last
                // fix is kept; a 20 m fix would win.
                if (!muchMoreAccurate && lastKnownIsRecent) {
                    location = lastKnown;
                }
            }
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                float accuracy = location.getAccuracy();
                String provider = location.getProvider();
                if (provider == null) {
                    // Keeps the provider passed to LocationFix non-null.
                    provider = "unknown";
                }
                long currentTimeMillis = System.currentTimeMillis() - location.getTime();
                // Clamped so a fix timestamp ahead of the device clock reports an age of 0.
                if (currentTimeMillis < 0) {
                    currentTimeMillis = 0;
                }
                long ageMs = currentTimeMillis;
                locationFix = new LocationFix(latitude, longitude, accuracy, provider, ageMs);
            }
            // Receives null when neither a new fix nor a last-known location exists.
            this.callback.invoke(locationFix);
        }
        // Returned whether or not this call acted.
        return Unit.INSTANCE;
    }
}
