/*
 * Exercises the location method channel and the location event stream against Robolectric's
 * ShadowLocationManager. fix() builds locations with a chosen age on the test clock, known() and
 * send() feed them in as last known or live fixes, and map() builds the exact map expected back,
 * so each assertion compares a whole result. The tests cover the permission and settings calls,
 * how getLocation chooses between live fixes and the last known one under its timeouts, and which
 * updates the stream forwards or drops.
 */
package com.elmenix.watchdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

/**
 * The "watchdog/location" channel and the "watchdog/location_events" stream (issue 7). Robolectric
 * gives System.currentTimeMillis the fake clock only in classes it instruments, so the location
 * code's package is instrumented and the tests read the same clock through ShadowSystem. The clock is
 * set to a real date first, as the code takes a fix time of 0 or less for an unknown one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.camera2")
public class LocationChannelTest {

    private static final String FINE = "android.permission.ACCESS_FINE_LOCATION";
    private static final String COARSE = "android.permission.ACCESS_COARSE_LOCATION";
    private static final String EVENTS = "watchdog/location_events";

    {
        // The initializer comes before the dart field, so the activity starts with the clock
        // already set.
        SystemClock.setCurrentTimeMillis(1_700_000_000_000L);
    }

    private final DartSide dart = new DartSide();
    private final ShadowApplication app = shadowOf(dart.activity.getApplication());
    private final ShadowLocationManager locations =
            shadowOf((LocationManager) dart.activity.getSystemService(Context.LOCATION_SERVICE));

    private DartSide.Reply call(String method, Object args) {
        return dart.call("watchdog/location", method, args);
    }

    private void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        dart.settle();
    }

    /** A fix taken ageMs ago on the fake clock; its realtime stamp is now, as the shadow filters on it. */
    private static Location fix(String provider, double lat, float accuracy, long ageMs) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        // Longitude is half the latitude, so a single number identifies each fix.
        location.setLongitude(lat / 2);
        location.setAccuracy(accuracy);
        // The time is now minus ageMs on the clock the code reads, so an answer's ageMs is ageMs
        // plus any looper time passed since.
        location.setTime(ShadowSystem.currentTimeMillis() - ageMs);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static Map<String, Object> map(Location location, long ageMs) {
        Map<String, Object> map = new HashMap<>();
        map.put("lat", location.getLatitude());
        map.put("lon", location.getLongitude());
        map.put("accuracy", location.getAccuracy());
        map.put("provider", location.getProvider());
        map.put("ageMs", ageMs);
        // Bearing is included only when set, matching answers that leave it out otherwise.
        if (location.hasBearing()) {
            map.put("bearing", location.getBearing());
        }
        return map;
    }

    private void known(Location location) {
        // Stored under passive and under its own provider, so either last-known lookup finds it.
        locations.setLastKnownLocation("passive", location);
        locations.setLastKnownLocation(location.getProvider(), location);
    }

    private void send(Location location) {
        locations.simulateLocation(location);
        dart.settle();
    }

    @Test
    public void fineOrCoarseIsEnoughForHasPermissionAndRequestPermission() {
        assertEquals(false, call("hasPermission", null).value());
        app.grantPermissions(COARSE);
        assertEquals(true, call("hasPermission", null).value());
        assertEquals(true, call("requestPermission", null).value());
        // With a permission already held, requestPermission answers true without asking for
        // anything.
        assertNull(shadowOf(dart.activity).getLastRequestedPermission());

        app.denyPermissions(COARSE);
        app.grantPermissions(FINE);
        assertEquals(true, call("hasPermission", null).value());
        assertEquals(true, call("requestPermission", null).value());
        assertNull(shadowOf(dart.activity).getLastRequestedPermission());
    }

    @Test
    public void serviceEnabledFollowsTheLocationSwitch() {
        assertEquals(true, call("serviceEnabled", null).value());
        locations.setLocationEnabled(false);
        assertEquals(false, call("serviceEnabled", null).value());
    }

    @Test
    public void openLocationSettingsShowsTheLocationScreenOrAnswersItsError() {
        assertNull(call("openLocationSettings", null).value());
        Intent intent = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", intent.getAction());

        // With activity checking on, the settings intent cannot be resolved, and the call answers
        // its error once.
        app.checkActivities(true);
        DartSide.Reply reply = call("openLocationSettings", null);
        assertEquals("open_location_settings_failed", reply.errorCode);
        assertEquals(1, reply.count);
    }

    @Test
    public void getLocationAnswersAFreshAccurateGpsFixAtOnceAndOnlyOnce() {
        app.grantPermissions(FINE);
        DartSide.Reply reply = call("getLocation", Collections.singletonMap("timeoutMs", 5000));
        // No reply until a fix arrives, and one listener is registered.
        assertEquals(0, reply.count);
        assertEquals(1, locations.getLocationUpdateListeners().size());

        Location gps = fix("gps", 31.2304, 5f, 1000);
        gps.setBearing(90f);
        // The first fix, 5 m and 1 s old, answers; the later, more accurate one is not used.
        locations.simulateLocation(gps);
        locations.simulateLocation(fix("gps", 31.5, 3f, 0));
        dart.settle();
        assertEquals(map(gps, 1000), reply.value());
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        // Running past the 5000 ms timeout adds no second reply.
        pass(5000);
        assertEquals(1, reply.count);
    }

    @Test
    public void getLocationWithoutPermissionOrEnabledProviderAnswersAtOnce() {
        known(fix("gps", 30.0, 5f, 1000));
        // Without permission the answer is null at once, even with a known fix.
        assertNull(call("getLocation", null).value());

        app.grantPermissions(COARSE);
        // gps is disabled, so nothing listens and the answer comes from the last known fixes.
        locations.setProviderEnabled("gps", false);
        // Among fixes no older than 30 s the more accurate one wins; a bearing that is not finite is left out.
        Location accurate = fix("gps", 30.0, 5f, 20000);
        accurate.setBearing(10f);
        // The bearing is forced to NaN through the field, and the expected map comes from a fix
        // with no bearing at all.
        ReflectionHelpers.setField(accurate, "mBearingDegrees", Float.NaN);
        known(accurate);
        locations.setLastKnownLocation("network", fix("network", 30.1, 50f, 2000));
        // Both are within 30 s, so the 5 m fix 20 s old beats the 50 m fix 2 s old.
        assertEquals(map(fix("gps", 30.0, 5f, 20000), 20000), call("getLocation", null).value());

        // When none is that recent, the newest wins.
        known(fix("gps", 30.0, 5f, 60000));
        Location newest = fix("network", 30.1, 50f, 40000);
        locations.setLastKnownLocation("network", newest);
        // At 60 s and 40 s neither is within 30 s, so the newer network fix wins despite its 50 m.
        assertEquals(map(newest, 40000), call("getLocation", null).value());
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    /** A location manager whose providers all refuse listeners. */
    @Implements(LocationManager.class)
    public static class RefusingLocationManager extends ShadowLocationManager {
        @Implementation
        @Override
        protected void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener,
                Looper looper) {
            throw new IllegalArgumentException("refused");
        }
    }

    @Test
    @Config(shadows = RefusingLocationManager.class)
    public void getLocationAnswersTheLastKnownFixWhenNoProviderTakesTheListener() {
        app.grantPermissions(FINE);
        Location last = fix("gps", 30.0, 12f, 3000);
        known(last);
        // Every request is refused, so the last known fix answers at once.
        assertEquals(map(last, 3000), call("getLocation", null).value());
    }

    @Test
    public void onlyAFreshAccurateNonNetworkFixAnswersAtOnce() {
        app.grantPermissions(FINE);
        locations.setProviderEnabled("network", true);
        DartSide.Reply reply = call("getLocation", null);
        assertEquals(1, locations.getLocationUpdateListeners("network").size());
        // 30 m at 10001 ms, a 22 m network fix and 20.5 m all fail to end the wait; 20 m at 10000
        // ms does, which puts the cut-offs between these values.
        send(fix("gps", 30.0, 30f, 10001));
        send(fix("network", 30.1, 22f, 10000));
        send(fix("gps", 30.2, 20.5f, 10000));
        assertEquals(0, reply.count);
        Location answer = fix("gps", 30.3, 20f, 10000);
        send(answer);
        assertEquals(map(answer, 10000), reply.value());
        assertTrue(locations.getLocationUpdateListeners().isEmpty());

        // With only the network provider listening, its first fix ends the wait at once. It is the answer
        // unless the last known fix is at most 15 s old and much more accurate.
        locations.setProviderEnabled("gps", false);
        // At 15000 ms the 20 m known fix beats the 500 m network fix; at 15001 ms it is too old,
        // and the network fix answers.
        for (long knownAge : new long[] {15000, 15001}) {
            Location last = fix("gps", 30.4, 20f, knownAge);
            known(last);
            // Cleared so a stale network fix plays no part.
            locations.setLastKnownLocation("network", null);
            reply = call("getLocation", null);
            Location network = fix("network", 30.5, 500f, 0);
            send(network);
            assertEquals(knownAge == 15000 ? map(last, 15000) : map(network, 0), reply.value());
        }
    }

    @Test
    public void getLocationAnswersTheBetterOfTheFixesSeenAndTheLastKnown() {
        app.grantPermissions(FINE);
        // No fix: the last known, at the default 8000 ms.
        Location last = fix("gps", 30.0, 10f, 3000);
        known(last);
        DartSide.Reply reply = call("getLocation", null);
        // No reply at 7999 ms; at 8000 the last known fix answers, then 3000 + 8000 = 11000 ms
        // old.
        pass(7999);
        assertEquals(0, reply.count);
        pass(1);
        assertEquals(map(last, 11000), reply.value());
        assertTrue(locations.getLocationUpdateListeners().isEmpty());

        // A fix worse than twice the last known's accuracy plus 20 m loses to it.
        last = fix("gps", 30.0, 10f, 3000);
        known(last);
        reply = call("getLocation", Collections.singletonMap("timeoutMs", 2000));
        pass(500);
        // 41 m is over 2 x 10 + 20 = 40, so at the 2000 ms timeout the last known fix answers,
        // 3000 + 2000 = 5000 ms old.
        send(fix("gps", 30.5, 41f, 0));
        pass(1499);
        assertEquals(0, reply.count);
        pass(1);
        assertEquals(map(last, 5000), reply.value());

        // The wait ends 2800 ms after the first rough fix; a gps fix beats a newer network one within 2 m.
        known(fix("gps", 30.0, 10f, 3000));
        locations.setProviderEnabled("network", true);
        reply = call("getLocation", Collections.singletonMap("timeoutMs", 10000));
        pass(500);
        // The network fix at 500 ms opens a 2800 ms window ending at 3300; the 31 m gps fix at
        // 1000 ms beats the 30 m network fix, being within 2 m of it, and answers at 3300 with age
        // 600 + 2300 = 2900.
        send(fix("network", 30.6, 30f, 0));
        pass(500);
        Location gps = fix("gps", 30.7, 31f, 600);
        send(gps);
        pass(2299);
        assertEquals(0, reply.count);
        pass(1);
        assertEquals(map(gps, 2900), reply.value());
        assertTrue(locations.getLocationUpdateListeners().isEmpty());

        // A fix that ends the wait but is more than 5 s older than the last known one loses to it.
        last = fix("gps", 30.0, 10f, 0);
        known(last);
        reply = call("getLocation", null);
        // At 15 m and 5001 ms old this gps fix ends the wait at once, but it is over 5 s older
        // than the last known fix, which answers.
        send(fix("gps", 30.8, 15f, 5001));
        assertEquals(map(last, 0), reply.value());
    }

    @Test
    public void locationEventsSendTheLastKnownFixThenEachUpdateUntilCancelled() {
        app.grantPermissions(FINE);
        locations.setProviderEnabled("fused", true);
        locations.setProviderEnabled("network", true);
        Location last = fix("gps", 30.0, 8f, 2000);
        known(last);
        // Listening first sends the last known fix.
        assertTrue(dart.messenger.listen(EVENTS));
        dart.settle();
        assertEquals(Arrays.asList(map(last, 2000)), dart.events);
        for (String provider : Arrays.asList("fused", "gps", "network")) {
            List<ShadowLocationManager.RoboLocationRequest> requests = locations.getLegacyLocationRequests(provider);
            assertEquals(provider, 1, requests.size());
            // network asks for 3000 ms and 2 m; fused and gps ask for 1500 ms and 1 m.
            assertEquals(provider, provider.equals("network") ? 3000 : 1500, requests.get(0).getIntervalMillis());
            assertEquals(provider, provider.equals("network") ? 2f : 1f, requests.get(0).getMinUpdateDistanceMeters(), 0f);
        }

        pass(1500);
        Location update = fix("gps", 30.01, 6f, 100);
        update.setBearing(45f);
        send(update);
        assertEquals(Arrays.asList(map(last, 2000), map(update, 100)), dart.events);

        pass(1500);
        // This fix is still queued on the main looper when the stream is cancelled.
        locations.simulateLocation(fix("gps", 30.02, 6f, 0));
        // The cancel comes before the looper runs the queued fix, so it is never sent and every
        // listener is removed.
        dart.messenger.cancel(EVENTS);
        dart.settle();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        assertEquals(2, dart.events.size());
    }

    @Test
    public void locationEventsDropAnOlderFixAndAMuchRougherNetworkFixSoonAfterGps() {
        app.grantPermissions(FINE);
        locations.setProviderEnabled("network", true);
        known(fix("gps", 30.0, 10f, 0));
        dart.messenger.listen(EVENTS);
        dart.settle();

        // Dropped: a fix over 5 s older than the last one sent, and a network fix rougher than 1.5 x + 15 m
        // of a gps fix sent under 10 s before.
        pass(1500);
        // Sent 1500 ms after the known fix with age 6501, so 5001 ms older than it, and dropped.
        send(fix("gps", 30.01, 5f, 1500 + 5001));
        // 31 m is over 1.5 x 10 + 15 = 30 for a network fix just after the gps one, so it is
        // dropped.
        send(fix("network", 30.02, 31f, 0));
        assertEquals(1, dart.events.size());

        // 1500 + 8500 = 10000 ms after the gps fix is no longer under 10 s, so a 100 m network fix
        // passes.
        pass(8500);
        Location network = fix("network", 30.03, 100f, 0);
        send(network);
        pass(1500);
        Location gps = fix("gps", 30.04, 10f, 0);
        send(gps);
        pass(3000);
        // 3000 ms after the 10 m gps fix, 31 m is over 30 and is dropped.
        send(fix("network", 30.05, 31f, 0));
        pass(3000);
        // 6000 ms after, 30 m is exactly 1.5 x 10 + 15 and is kept.
        Location fair = fix("network", 30.06, 30f, 0);
        send(fair);
        assertEquals(Arrays.asList(map(network, 0), map(gps, 0), map(fair, 0)), dart.events.subList(1, 4));
    }

    @Test
    public void locationEventsWithoutPermissionSendNothing() {
        known(fix("gps", 30.0, 5f, 0));
        dart.messenger.listen(EVENTS);
        dart.settle();
        send(fix("gps", 30.1, 5f, 0));
        assertTrue(dart.events.isEmpty());
        // Without permission no listener is ever registered, not even for the known fix.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }
}
