/*
 * Creates the map and panorama platform views through the engine's PlatformViewRegistry and drives
 * them from both sides. One side is the method calls on each view's own channel, named by the type
 * prefix plus the view id. The other is the WebViewClient and JavaScript bridge the view installs,
 * reached through Robolectric shadows. Messages the views send to Dart are recorded in dart.calls
 * as onBridgeMessage calls, which bridge drains after dart.settle(). Heading tests add fake
 * sensors to the shadow SensorManager before creating a view, then push events built to stand for
 * known compass headings.
 */
package com.elmenix.watchdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.webview.PanoPlatformView;

import com.elmenix.watchdog.map.MapPlatformView;

import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewRegistry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** The map and panorama platform views: their channels, their web view clients and the map's compass heading. */
@RunWith(RobolectricTestRunner.class)
public class WebViewsTest {

    /**
     * Channel name prefixes: the platform view id is appended, so view 1 of the map answers on the
     * map prefix followed by 1.
     */
    private static final String MAP = "watchdog/amap_view_";
    private static final String PANO = "watchdog/pano_view_";

    private final DartSide dart = new DartSide();
    /**
     * Creating views through the activity's own engine registry exercises the same factories the
     * app registers, keyed by MainActivity's view type constants.
     */
    private final PlatformViewRegistry registry = dart.activity.getFlutterEngine().getPlatformViewRegistry();
    private final SensorManager sensorManager = dart.activity.getSystemService(SensorManager.class);
    /**
     * The shadow lets tests add sensors, push sensor events to registered listeners and inspect
     * which listener is registered for which sensor.
     */
    private final ShadowSensorManager sensors = shadowOf(sensorManager);

    private PlatformView create(String type, int id, Object... params) {
        // With no parameters the creation arguments are null, the same as when Dart passes none;
        // otherwise they are read as alternating keys and values.
        return registry.create(type, id, params.length == 0 ? null : map(params));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Keys sit at even indexes with their values right after them. An odd count throws
        // ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static WebViewClient client(PlatformView view) {
        // Reads the client the view installed on its WebView through the shadow, so tests can call
        // its callbacks directly as the browser engine would.
        return shadowOf((WebView) view.getView()).getWebViewClient();
    }

    /**
     * Builds a minimal GET request with no headers; only the URL and the main-frame flag vary
     * between tests.
     */
    static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    static WebResourceError error(final String description) {
        return new WebResourceError() {
            @Override public int getErrorCode() { return -2; }
            @Override public CharSequence getDescription() { return description; }
        };
    }

    /** The onBridgeMessage payloads Dart got on a channel since the last look, in order. */
    private List<String> bridge(String channel) {
        // Settling first lets messages the views queued reach Dart before they are read.
        dart.settle();
        List<String> payloads = new ArrayList<>();
        for (String call : dart.calls) {
            String prefix = channel + " onBridgeMessage ";
            // Any recorded call that is not an onBridgeMessage on this channel fails here, so
            // stray calls on other channels or methods are caught too.
            assertTrue(call, call.startsWith(prefix));
            payloads.add(call.substring(prefix.length()));
        }
        // Clearing the list means the next look sees only messages sent after this one.
        dart.calls.clear();
        return payloads;
    }

    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    /** A rotation-vector event of a phone lying face up whose top points to the given compass heading. */
    private void rotationVector(Sensor sensor, double heading) {
        // A rotation by angle t about z has quaternion (0, 0, sin(t/2), cos(t/2)). The angle is
        // negated because a clockwise compass heading is a negative turn about the upward z axis.
        // For example, heading 90 gives half = -45 degrees and values (0, 0, -0.707, 0.707).
        double half = Math.toRadians(-heading) / 2;
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[] {0f, 0f, (float) Math.sin(half), (float) Math.cos(half)}).build());
    }

    /** The headings among the map's bridge messages since the last look. */
    private List<Double> headings(int id) throws Exception {
        List<Double> headings = new ArrayList<>();
        for (String payload : bridge(MAP + id)) {
            JSONObject message = new JSONObject(payload);
            assertEquals("heading", message.getString("type"));
            headings.add(message.getDouble("heading"));
        }
        return headings;
    }

    private static void assertHeadings(List<Double> expected, List<Double> actual) {
        // Compares sizes first, with the actual list as the message, so a missing or extra heading
        // is shown in full.
        assertEquals(actual.toString(), expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            // Each heading may differ by at most 0.01 degrees, which allows for float rounding in
            // the smoothed values.
            assertEquals(actual.toString(), expected.get(i), actual.get(i), 0.01);
        }
    }

    // ---- map view ----

    @Test
    public void mapViewLoadsHtmlRunsScriptsAndForwardsPageMessages() {
        // A Dart Color value arrives as a Long (it does not fit an int).
        MapPlatformView view = (MapPlatformView) create(MainActivity.MAP_VIEW_TYPE, 1, "backgroundColor", 0xFF112233L);
        ShadowWebView web = shadowOf(view.webView);
        // The Long 0xFF112233 is narrowed to the same 32 ARGB bits, which as an int is negative;
        // the opaque alpha survives.
        assertEquals(0xFF112233, web.getBackgroundColor());

        // A null value shows the call succeeded with no result.
        assertNull(dart.call(MAP + 1, "loadHtml", map("html", "<p>map</p>", "baseUrl", "https://maps.example.com/app/")).value());
        assertEquals("https://maps.example.com/app/", web.getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("<p>map</p>", web.getLastLoadDataWithBaseURL().data);
        // The HTML is loaded as data against the given base URL with the text/html type, so
        // relative links in the page resolve against that base.
        assertEquals("text/html", web.getLastLoadDataWithBaseURL().mimeType);

        assertNull(dart.call(MAP + 1, "evalJs", map("script", "map.setZoom(3)")).value());
        assertEquals("map.setZoom(3)", web.getLastEvaluatedJavascript());

        // Fetches the object the view registered for the page under WatchdogMapBridge and calls
        // postMessage on it reflectively, just as page JavaScript would.
        Object page = web.getJavascriptInterface("WatchdogMapBridge");
        ReflectionHelpers.callInstanceMethod(page, "postMessage",
                ReflectionHelpers.ClassParameter.from(String.class, "{\"type\":\"ready\"}"));
        // A blank payload is dropped, so only the ready message reaches Dart.
        ReflectionHelpers.callInstanceMethod(page, "postMessage", ReflectionHelpers.ClassParameter.from(String.class, " "));
        assertEquals(List.of("{\"type\":\"ready\"}"), bridge(MAP + 1));
    }

    @Test
    public void mapPageMayNavigateOnlyWithinTheBaseUrlsOrigin() {
        MapPlatformView view = (MapPlatformView) create(MainActivity.MAP_VIEW_TYPE, 1);
        ShadowWebView web = shadowOf(view.webView);
        // Without creation arguments the background is opaque black.
        assertEquals(0xFF000000, web.getBackgroundColor());
        WebViewClient client = client(view);

        // Blank HTML is refused with invalid_html and nothing is loaded.
        assertEquals("invalid_html", dart.call(MAP + 1, "loadHtml", map("html", "  ", "baseUrl", "https://a.example")).errorCode);
        assertNull(web.getLastLoadDataWithBaseURL());
        // A blank script, by contrast, succeeds but evaluates nothing.
        assertNull(dart.call(MAP + 1, "evalJs", map("script", " ")).value());
        assertNull(web.getLastEvaluatedJavascript());

        // The base URL comes with an upper-case scheme and host and an explicit port of 8443.
        dart.call(MAP + 1, "loadHtml", map("html", "<p>map</p>", "baseUrl", "HTTPS://Maps.Example.com:8443/app/")).value();
        // Scheme and host compare without regard to case, but the port counts. The same host on
        // 8443 loads (false), while the same host on the default port, or any other host, is
        // stopped (true).
        assertFalse(client.shouldOverrideUrlLoading(view.webView, request("https://maps.example.com:8443/other", true)));
        assertTrue(client.shouldOverrideUrlLoading(view.webView, request("https://maps.example.com/other", true)));
        assertTrue(client.shouldOverrideUrlLoading(view.webView, request("https://evil.example/", true)));
        // about:blank is always let through.
        assertFalse(client.shouldOverrideUrlLoading(view.webView, request("about:blank", true)));
        // Only main-frame navigations are checked.
        assertFalse(client.shouldOverrideUrlLoading(view.webView, request("https://evil.example/", false)));

        // Without a base URL nothing may be navigated to, not even the earlier origin.
        dart.call(MAP + 1, "loadHtml", map("html", "<p>map</p>")).value();
        assertNull(web.getLastLoadDataWithBaseURL().baseUrl);
        // The origin allowed by the earlier base URL is forgotten once a load comes without one.
        assertTrue(client.shouldOverrideUrlLoading(view.webView, request("https://maps.example.com:8443/other", true)));
    }

    @Test
    public void mapMainFrameLoadErrorIsSentAsLoadError() throws Exception {
        MapPlatformView view = (MapPlatformView) create(MainActivity.MAP_VIEW_TYPE, 1);
        WebViewClient client = client(view);
        // An error in a sub-resource such as a tile is not reported.
        client.onReceivedError(view.webView, request("https://maps.example.com/tile.png", false), error("gone"));
        // Quotes, a newline and a backslash in the description must survive JSON escaping
        // unchanged.
        client.onReceivedError(view.webView, request("https://maps.example.com/", true), error("net \"down\"\n\\"));
        // A null error still yields a loadError, carrying a fixed message in place of a
        // description.
        client.onReceivedError(view.webView, request("https://maps.example.com/", true), null);

        List<String> sent = bridge(MAP + 1);
        // Only the two main-frame errors are sent, in the order they happened.
        assertEquals(sent.toString(), 2, sent.size());
        assertEquals("loadError", new JSONObject(sent.get(0)).getString("type"));
        assertEquals("net \"down\"\n\\", new JSONObject(sent.get(0)).getString("message"));
        assertEquals("\u5730\u56fe\u89c6\u56fe\u52a0\u8f7d\u5931\u8d25", new JSONObject(sent.get(1)).getString("message"));
    }

    @Test
    public void setHeadingEnabledRegistersTheSensorOnlyWhileAttached() {
        create(MainActivity.MAP_VIEW_TYPE, 1);
        // With no sensor registered at all, enabling the heading replies false.
        assertEquals(false, dart.call(MAP + 1, "setHeadingEnabled", map("enabled", true)).value()); // no sensor

        // The rotation-vector sensor is added before the second view is created.
        Sensor rotation = addSensor(Sensor.TYPE_ROTATION_VECTOR);
        MapPlatformView view = (MapPlatformView) create(MainActivity.MAP_VIEW_TYPE, 2);
        assertEquals(true, dart.call(MAP + 2, "setHeadingEnabled", map("enabled", true)).value());
        assertTrue(sensors.hasListener(view.headingListener, rotation));

        // Removing the web view from its parent detaches the view, and the listener is
        // unregistered.
        ViewGroup parent = (ViewGroup) view.webView.getParent();
        parent.removeView(view.webView);
        assertFalse(sensors.hasListener(view.headingListener));
        // While detached, enabling replies false.
        assertEquals(false, dart.call(MAP + 2, "setHeadingEnabled", map("enabled", true)).value());
        // Re-attaching registers the listener again without another call, so the earlier request
        // to enable is remembered.
        parent.addView(view.webView);
        assertTrue(sensors.hasListener(view.headingListener, rotation));

        // Disabling replies false and unregisters the listener.
        assertEquals(false, dart.call(MAP + 2, "setHeadingEnabled", map("enabled", false)).value());
        assertFalse(sensors.hasListener(view.headingListener));
    }

    @Test
    public void headingFromTheRotationVectorIsSmoothedAndThrottled() throws Exception {
        Sensor rotation = addSensor(Sensor.TYPE_ROTATION_VECTOR);
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // The enableHeading creation argument turns heading on at once. When a rotation-vector
        // sensor exists it is used alone, so the accelerometer is not registered.
        MapPlatformView view = (MapPlatformView) create(MainActivity.MAP_VIEW_TYPE, 1, "enableHeading", true);
        assertTrue(sensors.hasListener(view.headingListener, rotation));
        assertFalse(sensors.hasListener(view.headingListener, accelerometer));

        // The first reading is sent as it is, so the heading is 350.
        rotationVector(rotation, 350);
        assertHeadings(List.of(350.0), headings(1));
        // Smoothing moves 0.22 of the way along the shortest arc. From 350 to 10 is +20, giving
        // 350 + 0.22 * 20 = 354.4, which is kept as state even though it is not sent.
        rotationVector(rotation, 10);             // smoothed to 354.4 across north, but too soon
        assertHeadings(List.of(), headings(1));
        // 50 ms after the last send is enough for the throttle, where 0 ms was not.
        ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        rotationVector(rotation, 10);             // 354.4 + 0.22 * 15.6
        assertHeadings(List.of(357.832), headings(1));
        // 357.832 + 0.22 * (358.5 - 357.832) ≈ 357.979, a change of about 0.15 degrees, so nothing
        // is sent even though 100 ms have passed.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        rotationVector(rotation, 358.5);          // moves the smoothed heading by less than 1.5 degrees
        assertHeadings(List.of(), headings(1));
    }

    @Test
    public void headingFallsBackToAccelerometerAndMagnetometer() throws Exception {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        MapPlatformView view = (MapPlatformView) create(MainActivity.MAP_VIEW_TYPE, 1, "enableHeading", true);
        assertTrue(sensors.hasListener(view.headingListener, accelerometer));
        assertTrue(sensors.hasListener(view.headingListener, magnetometer));

        // Face up, top pointing east: north lies along the phone's -x axis.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 0f, 9.81f}).build());
        assertHeadings(List.of(), headings(1));
        // East is the field crossed with gravity: (-20, 0, -40) x (0, 0, 9.81) = (0, 196.2, 0),
        // which lies along +y, the phone's top, so the heading is 90. The vertical -40 part drops
        // out of the cross product.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[] {-20f, 0f, -40f}).build());
        assertHeadings(List.of(90.0), headings(1));

        dart.call(MAP + 1, "setHeadingEnabled", map("enabled", false)).value();
        // Disabling first removes the working listeners. With registration then forced to fail,
        // enabling replies false and leaves no listener behind.
        sensors.setForceListenersToFail(true);
        assertEquals(false, dart.call(MAP + 1, "setHeadingEnabled", map("enabled", true)).value());
        assertFalse(sensors.hasListener(view.headingListener));
    }

    @Test
    public void disposedMapViewIsTornDownAndItsChannelNoLongerAnswers() {
        Sensor rotation = addSensor(Sensor.TYPE_ROTATION_VECTOR);
        MapPlatformView view = (MapPlatformView) create(MainActivity.MAP_VIEW_TYPE, 1, "enableHeading", true);
        ShadowWebView web = shadowOf(view.webView);
        Object page = web.getJavascriptInterface("WatchdogMapBridge");
        // This message and the sensor event below are queued but not yet delivered, because bridge
        // has not settled.
        ReflectionHelpers.callInstanceMethod(page, "postMessage", ReflectionHelpers.ClassParameter.from(String.class, "queued"));
        rotationVector(rotation, 45);             // queued too

        // Disposing drops what was queued and unregisters every sensor listener. It also removes
        // the page bridge, destroys the web view and detaches it from its parent.
        registry.dispose(1);
        assertEquals(List.of(), bridge(MAP + 1));
        assertTrue(sensors.getListeners().isEmpty());
        assertNull(web.getJavascriptInterface("WatchdogMapBridge"));
        assertTrue(web.wasDestroyCalled());
        assertNull(view.webView.getParent());

        // The page object kept from before the disposal can still be called, but its messages no
        // longer reach Dart.
        ReflectionHelpers.callInstanceMethod(page, "postMessage", ReflectionHelpers.ClassParameter.from(String.class, "late"));
        assertEquals(List.of(), bridge(MAP + 1));
        // The handler is gone from the channel, so the engine answers for it.
        assertEquals("notImplemented", dart.call(MAP + 1, "evalJs", map("script", "1")).errorCode);
    }

    // ---- panorama view ----

    @Test
    public void panoViewLoadsTheUrlAndReportsPageEvents() {
        // As with the map, the background colour arrives as a Long.
        PlatformView view = create(MainActivity.PANO_VIEW_TYPE, 2, "backgroundColor", 0xFF0000FFL);
        ShadowWebView web = shadowOf((WebView) view.getView());
        // Fires the page start and finish callbacks, which reach Dart as pageStarted then
        // pageFinished.
        web.performSuccessfulPageLoadClientCallbacks();

        assertNull(dart.call(PANO + 2, "loadUrl", map("url", "https://example.org/pano/", "allowedOrigin", "https://example.org")).value());
        assertEquals("https://example.org/pano/", web.getLastLoadedUrl());
        assertEquals(List.of("{\"type\":\"pageStarted\"}", "{\"type\":\"pageFinished\"}"), bridge(PANO + 2));

        // reload takes no arguments and triggers exactly one WebView reload.
        assertNull(dart.call(PANO + 2, "reload", null).value());
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void panoLoadUrlTakesOnlyHttpOfTheAllowedOrigin() {
        PlatformView view = create(MainActivity.PANO_VIEW_TYPE, 2);
        ShadowWebView web = shadowOf((WebView) view.getView());
        // The refused cases are a host other than allowedOrigin, a non-http scheme even when the
        // origin matches, a javascript URL, a null URL and a blank URL.
        String[][] refused = {
            {"https://evil.example/pano/", "https://example.org"},
            {"ftp://example.org/pano/", "ftp://example.org"},
            {"javascript:alert(1)", null},
            {null, "https://example.org"},
            {"  ", null},
        };
        for (String[] args : refused) {
            assertEquals(args[0], "invalid_url", dart.call(PANO + 2, "loadUrl", map("url", args[0], "allowedOrigin", args[1])).errorCode);
        }
        // None of the refused URLs reached the web view.
        assertNull(web.getLastLoadedUrl());

        // Default ports and letter case do not make another origin; a blank allowedOrigin means the URL's own.
        dart.call(PANO + 2, "loadUrl", map("url", " https://Example.org:443/pano/ ", "allowedOrigin", "HTTPS://EXAMPLE.ORG/")).value();
        // Surrounding spaces are trimmed, but the host's case and the explicit 443 are kept in the
        // loaded URL. The allowedOrigin matches despite its upper case and trailing slash.
        assertEquals("https://Example.org:443/pano/", web.getLastLoadedUrl());
        // A blank allowedOrigin falls back to the URL's own origin, here with port 8080.
        dart.call(PANO + 2, "loadUrl", map("url", "http://example.org:8080/pano/", "allowedOrigin", " ")).value();
        assertEquals("http://example.org:8080/pano/", web.getLastLoadedUrl());
    }

    @Test
    public void panoRequestsAndNavigationsToOtherOriginsAreRefused() throws Exception {
        PlatformView view = create(MainActivity.PANO_VIEW_TYPE, 2);
        WebView web = (WebView) view.getView();
        WebViewClient client = client(view);
        // Before any page, every http(s) request is refused.
        assertEquals(403, client.shouldInterceptRequest(web, request("https://example.org/tile.jpg", false)).getStatusCode());

        dart.call(PANO + 2, "loadUrl", map("url", "https://example.org/pano/", "allowedOrigin", "https://example.org")).value();
        // An explicit 443 equals the https default, so the request passes. data: URLs also pass
        // untouched.
        assertNull(client.shouldInterceptRequest(web, request("https://example.org:443/tile.jpg", false)));
        assertNull(client.shouldInterceptRequest(web, request("data:image/png;base64,AA==", false)));
        // Each case is refused: another host, the same host over plain http, and a file URL.
        for (String url : new String[] {"https://cdn.example/tile.jpg", "http://example.org/tile.jpg", "file:///sdcard/x.jpg"}) {
            WebResourceResponse refused = client.shouldInterceptRequest(web, request(url, false));
            assertEquals(url, 403, refused.getStatusCode());
            // Refused requests get a 403 with an empty body, so read returns -1 at once.
            assertEquals(-1, refused.getData().read());
        }

        // Same-origin main-frame navigation and about:blank are allowed.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://example.org/pano/2", true)));
        assertFalse(client.shouldOverrideUrlLoading(web, request("about:blank", true)));
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://evil.example/", true)));
        // Unlike the map, the panorama also checks sub-frame navigations, so about:blank in a
        // sub-frame is stopped.
        assertTrue(client.shouldOverrideUrlLoading(web, request("about:blank", false)));
        // Intent scheme URLs are stopped like any other non-matching origin.
        assertTrue(client.shouldOverrideUrlLoading(web, request("intent://scan#Intent;end", true)));
    }

    @Test
    public void panoLoadAndCertificateErrorsAreSentAsLoadError() throws Exception {
        PlatformView view = create(MainActivity.PANO_VIEW_TYPE, 2);
        WebView web = (WebView) view.getView();
        WebViewClient client = client(view);
        // As with the map, a sub-resource error is not sent, while a main-frame one with a null
        // error is sent with a fixed message.
        client.onReceivedError(web, request("https://example.org/tile.jpg", false), error("gone"));
        client.onReceivedError(web, request("https://example.org/pano/", true), null);
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        // The SSL error is passed as null, so the client must decide without inspecting it.
        client.onReceivedSslError(web, handler, null);

        // The handler is cancelled rather than proceeded, and the certificate failure is sent as
        // the second loadError with its own fixed message.
        assertTrue(shadowOf(handler).wasCancelCalled());
        List<String> sent = bridge(PANO + 2);
        assertEquals(sent.toString(), 2, sent.size());
        assertEquals("loadError", new JSONObject(sent.get(0)).getString("type"));
        assertEquals("360\u00b0 \u5168\u666f\u9875\u9762\u52a0\u8f7d\u5931\u8d25", new JSONObject(sent.get(0)).getString("message"));
        assertEquals("loadError", new JSONObject(sent.get(1)).getString("type"));
        assertEquals("\u5b89\u5168\u8bc1\u4e66\u6821\u9a8c\u5931\u8d25\uff0c\u5df2\u7ec8\u6b62\u52a0\u8f7d",
                new JSONObject(sent.get(1)).getString("message"));
    }

    @Test
    public void disposedPanoViewIsTornDownOnceAndSendsNothingMore() {
        PlatformView view = create(MainActivity.PANO_VIEW_TYPE, 2);
        WebView web = (WebView) view.getView();
        WebViewClient client = client(view);
        dart.call(PANO + 2, "loadUrl", map("url", "https://example.org/pano/", "allowedOrigin", "https://example.org")).value();
        // The page-started event is queued here but not yet delivered.
        client.onPageStarted(web, "https://example.org/pano/", null);    // queued

        // Disposing clears history and cache, loads about:blank and destroys the web view. The
        // queued event is dropped.
        registry.dispose(2);
        assertEquals(List.of(), bridge(PANO + 2));
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertTrue(shadowOf(web).wasClearHistoryCalled());
        assertTrue(shadowOf(web).wasClearCacheCalled());
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        // The channel no longer has a handler, so the engine answers notImplemented.
        assertEquals("notImplemented", dart.call(PANO + 2, "reload", null).errorCode);

        // Even after disposal, SSL errors are cancelled, and page callbacks send nothing to Dart.
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        client.onReceivedSslError(web, handler, null);
        client.onPageFinished(web, "https://example.org/pano/");
        assertTrue(shadowOf(handler).wasCancelCalled());
        assertEquals(List.of(), bridge(PANO + 2));

        // A second dispose leaves the web view alone.
        web.loadUrl("https://example.org/marker");
        view.dispose();
        assertEquals("https://example.org/marker", shadowOf(web).getLastLoadedUrl());
    }
}
