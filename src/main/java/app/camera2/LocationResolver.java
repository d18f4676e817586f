/*
 * Finishes a location request at most once: the first invoke sets the shared flag, stops the
 * listener and every pending handler callback, picks between the last known location and the one
 * the listener stored, and passes the chosen Fix, or null, to the callback. The flag, the listener
 * and the listened location sit in Ref holders shared with the code that started the request, so
 * whichever path calls invoke first does the work and any later call only returns Unit.
 */
package app.camera2;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * 定位收尾（只执行一次）：停止位置监听与超时回调，在最近一次已知位置与监听得到的位置之间择优，并把结果交给回调。
 */
public final class LocationResolver implements Function0 {

    /**
     * Shared done flag; once it is true, invoke does nothing.
     */
    public final Ref.BooleanRef state;
    public final Handler handler;
    public final Location lastLocation;
    /**
     * Holds the Location the listener received, or null if none arrived.
     */
    public final Ref.ObjectRef gpsHolder;
    public final ResultCallback callback;
    public final LocationManager locationManager;
    public final Ref.ObjectRef listenerHolder;

    public LocationResolver(Ref.BooleanRef state, Handler handler, Location lastLocation,
                            Ref.ObjectRef gpsHolder, ResultCallback callback,
                            LocationManager locationManager, Ref.ObjectRef listenerHolder) {
        this.state = state;
        this.handler = handler;
        this.lastLocation = lastLocation;
        this.gpsHolder = gpsHolder;
        this.callback = callback;
        this.locationManager = locationManager;
        this.listenerHolder = listenerHolder;
    }

    @Override public final Object invoke() {
        if (!state.element) {
            state.element = true;
            // Removing updates may throw; the failure is ignored so the handler cleanup and the
            // callback still run.
            try {
                LocationListener listener = (LocationListener) listenerHolder.element;
                locationManager.removeUpdates(listener);
            } catch (Throwable ignored) {}
            // A null token removes every callback and message queued on this handler, not only the
            // timeout.
            handler.removeCallbacksAndMessages(null);

            long now = System.currentTimeMillis();
            FixSample fastLocation = lastLocation == null ? null : LocationHelper.toFixSample(lastLocation);
            FixSample gpsLocation = gpsHolder.element == null ? null : LocationHelper.toFixSample((Location) gpsHolder.element);

            // 监听位置比已知位置旧 5 秒以上时沿用已知位置；已知位置较新时，监听位置精度不明显更差才采用
            FixSample selected = fastLocation;
            if (gpsLocation != null) {
                if (fastLocation != null) {
                    long gpsTime = gpsLocation.timeMs;
                    long lastTime = fastLocation.timeMs;
                    long age = 0L;
                    // Entered when either time is unknown (zero or less) or the listened fix is at
                    // most 5000 ms older; e.g. listened at 10000 and known at 14000 enters, known
                    // at 16000 does not.
                    if (gpsTime <= 0L || lastTime <= 0L || gpsTime + 5000L >= lastTime) {
                        // A known time in the future leaves age at 0, and an unknown known time
                        // counts as infinitely old.
                        if (lastTime > 0L) {
                            long elapsed = now - lastTime;
                            if (elapsed >= 0L) {
                                age = elapsed;
                            }
                        } else {
                            age = Long.MAX_VALUE;
                        }
                        // A known fix older than 15 s yields to the listened one without any
                        // accuracy test.
                        if (age > 15000L) {
                            selected = gpsLocation;
                        } else {
                            float gpsAcc = LocationHelper.sanitizeAccuracy(gpsLocation.accuracyMeters);
                            float fastAcc = LocationHelper.sanitizeAccuracy(fastLocation.accuracyMeters);
                            // With known accuracy 10 m, a listened 35 m still passes (35 <= 40);
                            // with known 5 m it fails (35 > 30) and the known fix stays.
                            if (gpsAcc <= 20f || gpsAcc <= fastAcc * 2f + 20f) {
                                selected = gpsLocation;
                            }
                        }
                    }
                } else {
                    selected = gpsLocation;
                }
            }

            // The chosen sample is mapped back to the Location it came from and converted with
            // toFix; no fix at all gives a null result.
            Location targetLocation = selected == null ? null : ((gpsLocation != null && selected.equals(gpsLocation)) ? (Location) gpsHolder.element : lastLocation);
            Fix result = targetLocation == null ? null : LocationHelper.toFix(targetLocation);

            callback.invoke(result);
        }
        // Unit is returned whether or not this call did the work.
        return Unit.INSTANCE;
    }
}
