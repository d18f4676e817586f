/*
 * Picks the best location seen so far and decides when to report it. Each update is compared with
 * the Location held in lastFix through LocationHelper.isBetterFix and stored if better; a
 * non-network best fix no older than 10 s with accuracy of 20 m or better calls callback at once.
 * Otherwise, if any listed provider is not "network", retryTask is posted on handler, but only
 * while retryFlag is false, which this class then sets. If every provider is "network" or the list
 * is empty, callback is called straight away. State lives in Ref holders, so other holders of the
 * same refs see lastFix and the flags change.
 */
package app.camera2;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class FallbackLocationListener implements LocationListener {

    /**
     * While element is true, onLocationChanged ignores every update.
     */
    public final Ref.BooleanRef shutdownFlag;
    public final Ref.ObjectRef lastFix;
    public final ArrayList providers;
    public final LocationResolver callback;
    /**
     * Set to true when retryTask is posted; this class never clears it.
     */
    public final Ref.BooleanRef retryFlag;
    /**
     * startTimeMs and windowMs bound the retry delay: the delay is the part of windowMs not yet
     * elapsed since startTimeMs.
     */
    public final long startTimeMs;
    public final long windowMs;
    public final Handler handler;
    public final DelayedTask retryTask;

    public FallbackLocationListener(Ref.BooleanRef shutdownFlag, Ref.ObjectRef lastFix, ArrayList providers, LocationResolver callback, Ref.BooleanRef retryFlag, long startTimeMs, long windowMs, Handler handler, DelayedTask retryTask) {
        this.shutdownFlag = shutdownFlag;
        this.lastFix = lastFix;
        this.providers = providers;
        this.callback = callback;
        this.retryFlag = retryFlag;
        this.startTimeMs = startTimeMs;
        this.windowMs = windowMs;
        this.handler = handler;
        this.retryTask = retryTask;
    }

    public final void onLocationChanged(Location location) {
        // Throws NullPointerException on a null location before any state changes.
        location.getClass();
        if (!this.shutdownFlag.element) {
            FixSample incoming = LocationHelper.toFixSample(location);
            Ref.ObjectRef holder = this.lastFix;
            Location previous = (Location) holder.element;
            FixSample previousSample;
            if (previous != null) {
                previousSample = LocationHelper.toFixSample(previous);
            } else {
                previousSample = null;
            }

            // With no previous fix isBetterFix returns true, so the first update is always stored.
            if (LocationHelper.isBetterFix(previousSample, incoming)) {
                holder.element = location;
            }

            Location best = (Location) holder.element;
            if (best != null) {
                FixSample bestSample = LocationHelper.toFixSample(best);
                ArrayList providerList = this.providers;
                boolean hasNonNetworkProvider = false;
                // An empty list leaves hasNonNetworkProvider false, which leads to an immediate
                // callback below.
                if (!providerList.isEmpty()) {
                    int count = providerList.size();

                    for (int index = 0; index < count; ++index) {
                        Object provider = providerList.get(index);
                        if (!Intrinsics.areEqual((String) provider, "network")) {
                            hasNonNetworkProvider = true;
                            break;
                        }
                    }
                }

                long now = System.currentTimeMillis();
                if (!bestSample.provider.equals("network")) {
                    long timeMs = bestSample.timeMs;
                    long age;
                    // Non-positive timestamps count as age 0 and clock skew is clamped to 0; e.g.
                    // now 20000 and timeMs 15000 give age 5000, which passes the 10 s test.
                    if (timeMs > 0L && now > 0L) {
                        age = now - timeMs;
                        if (age < 0L) {
                            age = 0L;
                        }
                    } else {
                        age = 0L;
                    }

                    if (age <= 10000L) {
                        float accuracy = bestSample.accuracyMeters;
                        float sanitizedAccuracy;
                        // Same rule as LocationHelper.sanitizeAccuracy: NaN, infinite, zero or
                        // negative accuracy becomes Float.MAX_VALUE and so fails the 20 m test.
                        if (!(Math.abs(accuracy) <= Float.MAX_VALUE) || !(accuracy > 0.0F)) {
                            sanitizedAccuracy = Float.MAX_VALUE;
                        } else {
                            sanitizedAccuracy = accuracy;
                        }

                        if (sanitizedAccuracy <= 20.0F) {
                            this.callback.invoke();
                            return;
                        }
                    }
                }

                if (hasNonNetworkProvider) {
                    Ref.BooleanRef scheduled = this.retryFlag;
                    if (!scheduled.element) {
                        // Schedule the retry once, delayed by the time left in the window but at most 2800 ms.
                        scheduled.element = true;
                        // Example: startTimeMs 1000, now 4000 and windowMs 5000 give 3000 elapsed
                        // and 2000 left, so the delay is 2000; with windowMs 10000 it is capped at
                        // 2800, and once the window has passed it is 0.
                        long delay = now - this.startTimeMs;
                        if (delay < 0L) {
                            delay = 0L;
                        }

                        delay = this.windowMs - delay;
                        if (delay < 0L) {
                            delay = 0L;
                        }

                        delay = Math.min(2800L, delay);
                        this.handler.postDelayed(this.retryTask, delay);
                    }

                    // Returns without calling callback whether or not a retry was just posted;
                    // later updates only refresh lastFix until retryTask runs.
                    return;
                }

                // Reached only when no listed provider differs from "network" and the best fix
                // failed the quick-accept test above.
                this.callback.invoke();
            }
        }

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Only checks provider for null; enabling or disabling a provider changes nothing here.
     */
    public final void onProviderDisabled(String provider) {
        provider.getClass();
    }

    public final void onProviderEnabled(String provider) {
        provider.getClass();
    }
}
