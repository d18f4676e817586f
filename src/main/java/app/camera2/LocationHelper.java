/*
 * Stateless static helpers. The location part converts Location objects into Fix and FixSample
 * values, ranks samples with isBetterFix, lists the providers to try, checks whether location is
 * turned on or permitted, and picks the best last-known location; those methods build on
 * getProviders, toFixSample, isBetterFix and sanitizeAccuracy. The rest are thin wrappers over
 * platform calls for handlers, executors, icons, display cutouts, notifications, text views and
 * audio input devices, some choosing a path by Build.VERSION.SDK_INT.
 */
package app.camera2;

import android.app.Notification;
import android.app.Person;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.ViewConfiguration;

import android.widget.TextView;

import app.camera3.PermissionChecker;

import app.collections.MapUtils;
import app.core.MapEntry;
import app.results.Failure;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

public abstract class LocationHelper {

    /**
     * Age is the wall-clock time since the fix, clamped to 0; e.g. now 100000 and fix time 97500
     * give 2500 ms. A null provider becomes "unknown", and the bearing is kept only when
     * hasBearing is true and the value is finite, since Math.abs of NaN or infinity fails the <=
     * Float.MAX_VALUE test.
     */
    public static Fix toFix(Location loc) {
        return new Fix(
                loc.getLatitude(),
                loc.getLongitude(),
                loc.getAccuracy(),
                loc.getProvider() != null ? loc.getProvider() : "unknown",
                Math.max(0L, System.currentTimeMillis() - loc.getTime()),
                (loc.hasBearing() && Math.abs(loc.getBearing()) <= Float.MAX_VALUE) ?
                        Float.valueOf(loc.getBearing()) : null
        );
    }

    /**
     * Keeps the absolute fix time instead of an age, so samples stay comparable whenever they were
     * made; a null provider becomes "unknown" so equals and hashCode on provider do not throw.
     */
    public static FixSample toFixSample(Location loc) {
        return new FixSample(
                loc.getLatitude(),
                loc.getLongitude(),
                loc.getAccuracy(),
                loc.getProvider() != null ? loc.getProvider() : "unknown",
                loc.getTime()
        );
    }

    public static void addPerson(Notification.Builder builder, Person person) {
        builder.addPerson(person);
    }

    /**
     * Order matters: fused first on API 31 and later, then gps, then network. isLocationEnabled
     * stops at the first enabled entry, and getBestLastKnownLocation queries in this order, which
     * also decides which sample wins full ties in its fold.
     */
    public static List<String> getProviders() {
        ArrayList<String> list = new ArrayList<>(3);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            list.add("fused");
        }
        list.add("gps");
        list.add("network");
        return list;
    }

    /**
     * Messages and runnables posted through an async handler are not held back by synchronization
     * barriers such as display vsync.
     */
    public static Handler createAsyncHandler(Looper looper) {
        return Handler.createAsync(looper);
    }

    /**
     * Same call as createAsyncHandler; it uses whatever looper the caller passes.
     */
    public static Handler createMainHandler(Looper mainLooper) {
        return Handler.createAsync(mainLooper);
    }

    /**
     * Async handler on API 28 and later, where Handler.createAsync exists; on older releases a
     * plain Handler on the same looper.
     */
    public static Handler createHandler(Looper looper) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Handler.createAsync(looper);
        }
        return new Handler(looper);
    }

    /**
     * Executor that runs tasks on the context's main thread.
     */
    public static Executor getMainExecutor(Context context) {
        return context.getMainExecutor();
    }

    /**
     * icon must be an Icon. getResId and getResPackage apply only to resource icons and getUri only
     * to URI icons, so check getIconType first.
     */
    public static int getIconResId(Object icon) {
        return ((Icon) icon).getResId();
    }

    public static String getIconResPackage(Object icon) {
        return ((Icon) icon).getResPackage();
    }

    /**
     * Safe insets are in pixels; each of these getters reads one side of the cutout.
     */
    public static int getCutoutBottomInset(DisplayCutout cutout) {
        return cutout.getSafeInsetBottom();
    }

    public static int getCutoutLeftInset(DisplayCutout cutout) {
        return cutout.getSafeInsetLeft();
    }

    public static int getCutoutRightInset(DisplayCutout cutout) {
        return cutout.getSafeInsetRight();
    }

    public static int getCutoutTopInset(DisplayCutout cutout) {
        return cutout.getSafeInsetTop();
    }

    /**
     * Hover slop scaled for the display density, in pixels.
     */
    public static int getHoverSlop(ViewConfiguration config) {
        return config.getScaledHoverSlop();
    }

    public static int getIconType(Object icon) {
        return ((Icon) icon).getType();
    }

    public static Uri getIconUri(Object icon) {
        return ((Icon) icon).getUri();
    }

    /**
     * True when PermissionChecker reports PERMISSION_GRANTED for either fine or coarse location,
     * so coarse alone is enough.
     */
    public static boolean hasLocationPermission(Context context) {
        context.getClass();
        return PermissionChecker.checkPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                || PermissionChecker.checkPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns whether candidate should replace the current fix. The tests run in order: staleness,
     * then accuracy, then provider type, then time.
     */
    public static boolean isBetterFix(FixSample current, FixSample candidate) {
        candidate.getClass();
        // No current fix means any candidate wins, which lets callers start from null.
        if (current == null) return true;

        // A candidate more than 5 s older than the current fix is never better.
        if (candidate.timeMs > 0L && current.timeMs > 0L && candidate.timeMs + 5000L < current.timeMs) return false;

        // Invalid accuracies become Float.MAX_VALUE, so a fix with NaN, infinite or non-positive
        // accuracy loses the accuracy test against any fix with a valid one.
        float candidateAccuracy = sanitizeAccuracy(candidate.accuracyMeters);
        float currentAccuracy = sanitizeAccuracy(current.accuracyMeters);

        // Accuracy decides only when the gap exceeds 2 m; e.g. candidate 8 m against current 11 m
        // wins, while 10 m against 11 m falls through to the provider and time tests.
        if (candidateAccuracy + 2f < currentAccuracy) return true;
        if (currentAccuracy + 2f < candidateAccuracy) return false;

        boolean currentNetwork = current.provider.equals("network");
        boolean candidateNetwork = candidate.provider.equals("network");
        // When exactly one of the two is "network", the non-network fix wins.
        if (currentNetwork != candidateNetwork) return !candidateNetwork;

        // Last tie-break by time; equal times favour the candidate, so a fold keeps the later of
        // fully tied samples.
        return candidate.timeMs >= current.timeMs;
    }

    /**
     * A missing or non-LocationManager service gives false. On API 28 and later the manager's own
     * switch is read; earlier releases report true if any provider from getProviders is enabled.
     * Any exception in these queries is read as false.
     */
    public static boolean isLocationEnabled(Context context) {
        context.getClass();
        Object service = context.getSystemService("location");
        LocationManager manager = (LocationManager) (service instanceof LocationManager ? service : null);
        if (manager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Object result;
                try {
                    result = manager.isLocationEnabled();
                } catch (Throwable e) {
                    // Failure wraps the thrown error so the next line maps it to false instead of
                    // letting it escape.
                    result = new Failure(e);
                }
                return (Boolean) (result instanceof Failure ? Boolean.FALSE : result);
            } else {
                List providers = getProviders();
                if (providers != null && providers.isEmpty()) {
                    return false;
                }

                // Stops at the first enabled provider; a provider whose query throws is treated as
                // disabled and the loop goes on.
                for (Object provider : providers) {
                    Object enabled;
                    try {
                        enabled = manager.isProviderEnabled((String) provider);
                    } catch (Throwable e) {
                        enabled = new Failure(e);
                    }
                    if ((Boolean) (enabled instanceof Failure ? Boolean.FALSE : enabled)) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Queries passive plus getProviders for their last known fixes, skipping nulls and providers
     * whose query throws. Among fixes with a positive time at most 30 s old it keeps the one
     * isBetterFix ranks best; when none is that recent it takes the newest by time. Returns null
     * when no provider has a fix.
     */
    public static Location getBestLastKnownLocation(LocationManager manager) {
        // passive is placed first, and distinct drops any repeat while keeping first-seen order.
        Iterable providers = CollectionsKt.distinct(CollectionsKt.plus((Collection) CollectionsKt.listOf("passive"), (Iterable) getProviders()));

        ArrayList locations = new ArrayList();
        for (Object provider : providers) {
            Object result;
            try {
                result = manager.getLastKnownLocation((String) provider);
            } catch (Throwable e) {
                result = new Failure(e);
            }
            Location loc = (Location) (result instanceof Failure ? null : result);
            if (loc != null) {
                locations.add(loc);
            }
        }

        if (locations.isEmpty()) return null;

        // fixes holds one sample per entry of locations in the same order, so an index into fixes is an
        // index into locations.
        ArrayList fixes = new ArrayList(locations.size());
        for (Object loc : locations) {
            fixes.add(toFixSample((Location) loc));
        }

        long currentTime = System.currentTimeMillis();
        FixSample bestRecent = null;

        if (!fixes.isEmpty()) {
            ArrayList recentFixes = new ArrayList();
            for (Object fix : fixes) {
                FixSample sample = (FixSample) fix;
                // Example: now 100000 and fix time 80000 give age 20000, which counts as recent;
                // fix time 60000 gives 40000 and is left out. A fix without a positive time is
                // never recent.
                long age = sample.timeMs > 0L ? currentTime - sample.timeMs : 0L;
                if (age < 0L) age = 0L;

                if (sample.timeMs > 0L && age <= 30000L) {
                    recentFixes.add(sample);
                }
            }

            if (!recentFixes.isEmpty()) {
                // Left fold: the running best is replaced whenever isBetterFix prefers the next
                // sample, so on full ties the later sample in provider order wins.
                Iterator iterator = recentFixes.iterator();
                if (iterator.hasNext()) {
                    Object current = iterator.next();
                    while (iterator.hasNext()) {
                        FixSample next = (FixSample) iterator.next();
                        if (isBetterFix((FixSample) current, next)) {
                            current = next;
                        }
                    }
                    bestRecent = (FixSample) current;
                } else {
                    throw new UnsupportedOperationException("Empty collection can't be reduced.");
                }
            } else {
                // No recent fix: take the newest by timeMs; the strict < keeps the earliest entry
                // when times are equal.
                Iterator iterator = fixes.iterator();
                if (iterator.hasNext()) {
                    Object current = iterator.next();
                    if (iterator.hasNext()) {
                        long maxTime = ((FixSample) current).timeMs;
                        do {
                            Object next = iterator.next();
                            long nextTime = ((FixSample) next).timeMs;
                            if (maxTime < nextTime) {
                                current = next;
                                maxTime = nextTime;
                            }
                        } while (iterator.hasNext());
                    }
                    bestRecent = (FixSample) current;
                }
            }
        }

        if (bestRecent == null) {
            Iterator iterator = locations.iterator();
            if (iterator.hasNext()) {
                Object current = iterator.next();
                if (iterator.hasNext()) {
                    long maxTime = ((Location) current).getTime();
                    do {
                        Object next = iterator.next();
                        long nextTime = ((Location) next).getTime();
                        if (maxTime < nextTime) {
                            current = next;
                            maxTime = nextTime;
                        }
                    } while (iterator.hasNext());
                }
                return (Location) current;
            }
            return null;
        } else {
            // indexOf matches by FixSample.equals, and because fixes parallels locations the index
            // selects the Location the sample came from; with duplicate samples it picks the
            // first.
            int index = fixes.indexOf(bestRecent);
            if (index >= 0) {
                return (Location) locations.get(index);
            }

            // Falls back to the newest Location by getTime, again keeping the first of equal
            // times.
            Iterator iterator = locations.iterator();
            if (iterator.hasNext()) {
                Object current = iterator.next();
                if (iterator.hasNext()) {
                    long maxTime = ((Location) current).getTime();
                    do {
                        Object next = iterator.next();
                        long nextTime = ((Location) next).getTime();
                        if (maxTime < nextTime) {
                            current = next;
                            maxTime = nextTime;
                        }
                    } while (iterator.hasNext());
                }
                return (Location) current;
            }
            return null;
        }
    }

    /**
     * Lists input audio devices as maps with an "id" key holding the device id as a string and a
     * "label" key. Example label: a device named Mic of type 15 on a release before API 28 becomes
     * "Mic (built-in microphone)"; from API 28 the device address follows after a comma.
     */
    public static ArrayList listAudioInputs(Context context) {
        context.getClass();
        Object service = context.getSystemService("audio");
        // Input devices only. The cast assumes the audio service is
        // present.
        AudioDeviceInfo[] devices = ((AudioManager) service).getDevices(AudioManager.GET_DEVICES_INPUTS);
        Iterable allDevices = Arrays.asList(devices);

        // Input devices except telephony, remote submix and echo reference.
        ArrayList inputs = new ArrayList();
        for (Object device : allDevices) {
            AudioDeviceInfo info = (AudioDeviceInfo) device;
            if (info.isSource() &&
                    info.getType() != AudioDeviceInfo.TYPE_TELEPHONY &&
                    info.getType() != AudioDeviceInfo.TYPE_REMOTE_SUBMIX &&
                    info.getType() != AudioDeviceInfo.TYPE_ECHO_REFERENCE) {
                inputs.add(device);
            }
        }

        ArrayList entries = new ArrayList(inputs.size());

        for (Object device : inputs) {
            AudioDeviceInfo info = (AudioDeviceInfo) device;
            StringBuilder sb = new StringBuilder();
            sb.append(info.getProductName()).append(" (");

            int type = info.getType();
            String typeName;

            // Maps AudioDeviceInfo type numbers to readable names; a number outside the table is
            // shown as "unknown=" followed by the number.
            switch (type) {
                case 0: typeName = "unknown"; break;
                case 1: typeName = "built-in earpiece"; break;
                case 2: typeName = "built-in speaker"; break;
                case 3: typeName = "wired headset"; break;
                case 4: typeName = "wired headphones"; break;
                case 5: typeName = "line analog"; break;
                case 6: typeName = "line digital"; break;
                case 7: typeName = "Bluetooth telephony SCO"; break;
                case 8: typeName = "Bluetooth A2DP"; break;
                case 9: typeName = "HDMI"; break;
                case 10: typeName = "HDMI audio return channel"; break;
                case 11: typeName = "USB device"; break;
                case 12: typeName = "USB accessory"; break;
                case 13: typeName = "dock"; break;
                case 14: typeName = "FM"; break;
                case 15: typeName = "built-in microphone"; break;
                case 16: typeName = "FM tuner"; break;
                case 17: typeName = "TV tuner"; break;
                case 18: typeName = "telephony"; break;
                case 19: typeName = "auxiliary line-level connectors"; break;
                case 20: typeName = "IP"; break;
                case 21: typeName = "bus"; break;
                case 22: typeName = "USB headset"; break;
                case 23: typeName = "hearing aid"; break;
                case 24: typeName = "built-in speaker safe"; break;
                case 25: typeName = "remote submix"; break;
                case 26: typeName = "BLE headset"; break;
                case 27: typeName = "BLE speaker"; break;
                case 28: typeName = "echo reference"; break;
                case 29: typeName = "HDMI enhanced ARC"; break;
                case 30: typeName = "BLE broadcast"; break;
                default: typeName = "unknown=" + type; break;
            }

            sb.append(typeName);
            // getAddress exists from API 28, so older releases leave it out of the label.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                sb.append(", ").append(info.getAddress());
            }

            MapEntry idPair = new MapEntry("id", String.valueOf(info.getId()));
            // The closing parenthesis is appended here, after the optional address.
            MapEntry labelPair = new MapEntry("label", sb.append(")").toString());

            entries.add(MapUtils.mapOf(new MapEntry[]{idPair, labelPair}));
        }
        return entries;
    }

    /**
     * NaN fails the <= test because every comparison with NaN is false, infinity exceeds
     * Float.MAX_VALUE, and zero or negative values fail > 0, so all of them map to
     * Float.MAX_VALUE; e.g. 0f gives Float.MAX_VALUE and 12.5f stays 12.5f.
     */
    public static float sanitizeAccuracy(float accuracy) {
        return (!(Math.abs(accuracy) <= Float.MAX_VALUE) || !(accuracy > 0f)) ? Float.MAX_VALUE : accuracy;
    }

    /**
     * Posts with the token "retry_token", so pending retries can be removed together through
     * removeCallbacksAndMessages with the same token; returns false when the handler could not
     * enqueue the task.
     */
    public static boolean postDelayedRetry(Handler handler, Runnable task, long delay) {
        return handler.postDelayed(task, "retry_token", delay);
    }

    /**
     * Sets the distance in pixels from the top of the view to the first text baseline.
     */
    public static void setBaselineToTop(TextView view, int height) {
        view.setFirstBaselineToTopHeight(height);
    }

    public static void setSemanticAction(Notification.Action.Builder builder, int action) {
        builder.setSemanticAction(action);
    }
}
