/*
 * A single Robolectric test boots MainActivity, attaches a Dart side that prints everything the
 * app sends, then reads the script line by line and turns each line into a channel call, a
 * platform view action, or a simulated device input. Every handled line ends with settle, which
 * drains the main looper, the plugin's background executor and the camera's GL looper. Only then
 * is the next line read, so output appears in script order. The views and bridges maps and the
 * static DeviceRetriever.videos table hold the state that later lines depend on.
 */
package com.elmenix.watchdog;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.camera2.CameraPlatformView;
import app.channel.BinaryMessenger;

import channel.MethodResult;

import io.flutter.plugin.platform.PlatformView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the Dart side from a file given as -Dexample.input (README: the start command). Each line:
 *   call CHANNEL METHOD [JSON arguments]
 *   view VIEW_TYPE VIEW_ID [JSON creation params]
 *   dispose VIEW_ID
 *   permission allow|deny      (answers the last permission prompt)
 *   wait MILLISECONDS          (lets that much time pass)
 *   screen FILE                (writes the activity's window as a PNG)
 *   listen CHANNEL, cancel CHANNEL                 (Dart subscribes to / cancels an event channel)
 * and the device's part:
 *   location LAT LON ACCURACY [PROVIDER]           (a fix from the provider, gps by default, timed now)
 *   heading DEGREES                                (the phone lies flat, turned to that compass heading)
 *   page VIEW_ID started|finished|error|sslerror URL [MESSAGE]   (the web view's page; error: main frame)
 *   bridge VIEW_ID JSON                            (the map page posts JSON to WatchdogMapBridge)
 *   video PATH DURATION_MS WIDTH HEIGHT            (the decoders know PATH as a video with such frames)
 *   audio PATH RATE CHANNELS MS                    (... as a video track and a PCM audio track, a 440 Hz tone)
 * Replies and events are printed as they arrive. It checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartExample.DeviceRetriever.class)
public class StartExample {

    /** The device's frame decoder: a frame of its size at any time within each video a "video" line names. */
    @Implements(MediaMetadataRetriever.class)
    public static class DeviceRetriever extends ShadowMediaMetadataRetriever {
        /** Duration in ms, width and height, by absolute path. */
        static final Map<String, long[]> videos = new HashMap<>();
        /**
         * The path passed to setDataSource on this retriever instance, used later to look up the
         * video that getFrameAtTime should draw.
         */
        private String path;

        @Implementation
        @Override
        protected void setDataSource(String path) {
            // Calling super keeps the shadow's own metadata lookup working for this path, such as
            // the duration a "video" line registered.
            super.setDataSource(path);
            this.path = path;
        }

        @Implementation
        @Override
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            // Only paths that a "video" line registered, and only times from zero to the duration
            // in microseconds, get a drawn frame. Everything else goes to the default shadow
            // behaviour.
            long[] video = videos.get(path);
            if (video == null || timeUs < 0 || timeUs > video[0] * 1000) {
                return super.getFrameAtTime(timeUs, option);
            }
            Bitmap frame = Bitmap.createBitmap((int) video[1], (int) video[2], Bitmap.Config.ARGB_8888);
            // The hue moves from 0 to 360 across the video. For a 2000 ms video, a frame at
            // 1,000,000 µs gets hue 360 × 1e6 / 2e6 = 180, so frames taken at different times can
            // be told apart by colour.
            frame.eraseColor(Color.HSVToColor(new float[] {360f * timeUs / (video[0] * 1000f), 0.6f, 0.8f}));
            return frame;
        }
    }

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so the engine, plugin and
        // platform view registry exist before any script line runs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor();
        ShadowSensorManager sensors = shadowOf(activity.getSystemService(SensorManager.class));
        // A rotation vector sensor is added to the shadow sensor manager so that "heading" lines
        // can feed events to whatever listeners the app has registered on it.
        Sensor rotationVector = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        sensors.addSensor(rotationVector);
        Map<Integer, PlatformView> views = new HashMap<>();
        // The object each map page was given as WatchdogMapBridge; the page keeps it after dispose.
        Map<Integer, Object> bridges = new HashMap<>();
        System.out.println("started " + activity.getClass().getName() + "; channels: watchdog/camera, watchdog/location, "
                + "watchdog/media, " + MainActivity.SETTINGS_CHANNEL + "; streams: watchdog/camera_events, "
                + "watchdog/location_events; views: " + MainActivity.PANO_VIEW_TYPE + ", " + MainActivity.MAP_VIEW_TYPE
                + ", " + MainActivity.CAMERA_VIEW_TYPE);
        // Everything the app sends toward Dart arrives here: method calls, stream events and
        // stream errors. Each one is printed as it arrives.
        messenger.setDartSide(new BinaryMessenger.DartSide() {
            @Override
            public void onMethodCall(String channel, String method, Object arguments) {
                System.out.println("dart <- " + channel + " " + method + " " + arguments);
            }

            @Override
            public void onEvent(String channel, Object event) {
                System.out.println("event " + channel + " " + event);
            }

            @Override
            public void onEventError(String channel, String code, String message, Object details) {
                System.out.println("event " + channel + " error " + code + " " + message);
            }
        });
        // Both event streams are subscribed before the first settle, so events the app emits while
        // starting up are not lost. The printed value is whatever listen returns.
        System.out.println("listen watchdog/camera_events: " + messenger.listen("watchdog/camera_events"));
        System.out.println("listen watchdog/location_events: " + messenger.listen("watchdog/location_events"));
        settle(activity);

        try (BufferedReader in = new BufferedReader(new FileReader(System.getProperty("example.input")))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                // Blank lines and lines starting with # are skipped without echo and without a
                // settle.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                // The limit of 4 keeps a JSON argument that contains spaces whole in parts[3]. A
                // line with too few words throws an index exception and ends the run.
                String[] parts = line.split(" ", 4);
                switch (parts[0]) {
                    case "call":
                        final String what = parts[1] + " " + parts[2];
                        // The reply may arrive during this call or only after a later settle; what
                        // keeps it is captured so the printed reply can still be matched to its
                        // call.
                        messenger.invokeMethod(parts[1], parts[2], parts.length > 3 ? fromJson(parts[3]) : null, new MethodResult() {
                            @Override
                            public void success(Object result) {
                                System.out.println("reply " + what + ": " + result);
                            }

                            @Override
                            public void error(String code, String message, Object details) {
                                System.out.println("reply " + what + ": error " + code + " " + message);
                            }

                            @Override
                            public void notImplemented() {
                                System.out.println("reply " + what + ": not implemented");
                            }
                        });
                        break;
                    case "view": {
                        int id = Integer.parseInt(parts[2]);
                        // The registry builds the view from its type name and id. The view is kept
                        // by id so that "page" lines can reach its WebView later.
                        PlatformView view = activity.getFlutterEngine().getPlatformViewRegistry().create(parts[1], id,
                                parts.length > 3 ? fromJson(parts[3]) : null);
                        views.put(id, view);
                        if (view.getView() instanceof WebView) {
                            bridges.put(id, shadowOf((WebView) view.getView()).getJavascriptInterface("WatchdogMapBridge"));
                        }
                        System.out.println("view " + parts[1] + " " + parts[2] + " created");
                        break;
                    }
                    case "dispose":
                        activity.getFlutterEngine().getPlatformViewRegistry().dispose(Integer.parseInt(parts[1]));
                        break;
                    case "permission": {
                        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                        boolean allow = parts[1].equals("allow");
                        // Every permission in the last request gets the same answer, so a prompt
                        // for two permissions is allowed or denied as a whole.
                        int[] results = new int[request.requestedPermissions.length];
                        for (int i = 0; i < results.length; i++) {
                            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                        }
                        if (allow) {
                            // Granting at the application shadow makes later permission checks
                            // report granted. A deny leaves the grant state unchanged.
                            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                        }
                        // As the platform does when it hands the answer over, so that a later prompt can open.
                        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
                        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                        break;
                    }
                    case "wait":
                        // Advances the main looper's clock by the given time, running every task
                        // that falls due within it, so delayed timers in the app fire.
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(parts[1])));
                        break;
                    case "screen": {
                        View window = activity.getWindow().getDecorView();
                        // The bitmap takes the decor view's current size, so the window must
                        // already be laid out. A zero width or height makes createBitmap throw.
                        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
                        window.draw(new Canvas(bitmap));
                        // The PNG is written at quality 100. The file is closed even if compress
                        // fails.
                        try (FileOutputStream out = new FileOutputStream(parts[1])) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        }
                        System.out.println("screen " + parts[1] + " written");
                        break;
                    }
                    case "listen":
                        System.out.println("listen " + parts[1] + ": " + messenger.listen(parts[1]));
                        break;
                    case "cancel":
                        messenger.cancel(parts[1]);
                        break;
                    case "location": {
                        // Split without a limit, because the optional provider is a fifth word.
                        // With the limit of 4, "ACCURACY PROVIDER" would have stayed one token.
                        String[] words = line.split(" ");
                        Location fix = new Location(words.length > 4 ? words[4] : LocationManager.GPS_PROVIDER);
                        fix.setLatitude(Double.parseDouble(words[1]));
                        fix.setLongitude(Double.parseDouble(words[2]));
                        fix.setAccuracy(Float.parseFloat(words[3]));
                        // Wall-clock time for getTime, but elapsed realtime from SystemClock,
                        // which Robolectric's clock drives, so fix ages move with "wait" lines.
                        fix.setTime(System.currentTimeMillis());
                        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
                        break;
                    }
                    case "heading": {
                        // The rotation vector of a phone lying face up with its top turned to the heading.
                        double half = Math.toRadians(-Double.parseDouble(parts[1])) / 2;
                        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotationVector)
                                .setValues(new float[] {0f, 0f, (float) Math.sin(half), (float) Math.cos(half)}).build());
                        break;
                    }
                    case "page": {
                        // The limit of 5 keeps a multi-word error message whole in page[4]. The
                        // client is the one the view installed on its WebView, so its callbacks
                        // are called directly as if the page had loaded.
                        String[] page = line.split(" ", 5);
                        WebView web = (WebView) views.get(Integer.parseInt(page[1])).getView();
                        WebViewClient client = shadowOf(web).getWebViewClient();
                        String url = page[3];
                        switch (page[2]) {
                            case "started":
                                client.onPageStarted(web, url, null);
                                break;
                            case "finished":
                                client.onPageFinished(web, url);
                                break;
                            case "error":
                                // When no message is given, null is passed to WebViewsTest.error.
                                client.onReceivedError(web, WebViewsTest.request(url, true), WebViewsTest.error(page.length > 4 ? page[4] : null));
                                break;
                            case "sslerror":
                                // The handler is a bare shadow instance and the certificate is
                                // null, so only the URL and the untrusted error code reach the
                                // client.
                                client.onReceivedSslError(web, Shadow.newInstanceOf(SslErrorHandler.class),
                                        new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, url));
                                break;
                            default:
                                System.out.println("unknown page event");
                        }
                        break;
                    }
                    case "bridge": {
                        // The limit of 3 keeps all the JSON after the view id as one string. It is
                        // posted through the same object the page was given at creation, even if
                        // that view was disposed since.
                        String[] bridge = line.split(" ", 3);
                        ReflectionHelpers.callInstanceMethod(bridges.get(Integer.parseInt(bridge[1])), "postMessage",
                                ReflectionHelpers.ClassParameter.from(String.class, bridge[2]));
                        break;
                    }
                    case "video": {
                        String[] words = line.split(" ");
                        String path = deviceFile(words[1]);
                        // The duration is stored as milliseconds text under METADATA_KEY_DURATION,
                        // the same value DeviceRetriever uses to bound frame times.
                        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, words[2]);
                        DeviceRetriever.videos.put(path, new long[] {
                            Long.parseLong(words[2]), Long.parseLong(words[3]), Long.parseLong(words[4])});
                        break;
                    }
                    case "audio": {
                        String[] words = line.split(" ");
                        String path = deviceFile(words[1]);
                        int rate = Integer.parseInt(words[2]);
                        int channels = Integer.parseInt(words[3]);
                        // The product is taken in long before dividing, so large rates and
                        // durations do not overflow int. For example, 44100 Hz for 1500 ms gives
                        // 66150 frames.
                        int frames = (int) ((long) rate * Long.parseLong(words[4]) / 1000);
                        // 16-bit little-endian interleaved PCM, two bytes per sample per channel.
                        // Stereo 66150 frames needs 264,600 bytes.
                        ByteBuffer pcm = ByteBuffer.allocate(frames * channels * 2).order(ByteOrder.LITTLE_ENDIAN);
                        for (int i = 0; i < frames; i++) {
                            // A 440 Hz sine with peak 8000, well inside the short range. Each
                            // frame repeats the same sample on every channel.
                            short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate));
                            for (int c = 0; c < channels; c++) {
                                pcm.putShort(sample);
                            }
                        }
                        // Both tracks are registered under the same data source built from the
                        // absolute path, so an extractor opened on that path sees a video track
                        // and an audio track.
                        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", 640, 480),
                                new byte[16]);
                        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat("audio/raw", rate,
                                channels), pcm.array());
                        break;
                    }
                    default:
                        System.out.println("unknown line");
                }
                // Runs after every handled line, including unknown ones, so each line's effects
                // and replies are printed before the next line is echoed.
                settle(activity);
            }
        }
    }

    /** Runs what the main looper, the plugin's background executor and the camera's GL looper have to do now. */
    private static void settle(MainActivity activity) throws Exception {
        // Each round drains the three queues in turn. Work that one queue posts to another is
        // picked up by a later round, up to five rounds deep.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Submitting an empty task and blocking on its future returns only once the executor
            // has reached that task, behind whatever was submitted before it.
            activity.plugin.backgroundExecutor.submit(() -> { }).get();
            CameraPlatformView camera = activity.plugin.cameraView;
            // The GL looper is only idled while a camera view exists and its controller holds a
            // watchdogState. Before a camera view is created, or when it has no such state, this
            // step is skipped.
            if (camera != null && camera.controller.watchdogState != null) {
                shadowOf(camera.controller.watchdogState.thread.getLooper()).idle();
            }
        }
        // A last pass runs main-thread work posted during the final round's executor or GL step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The file's absolute path; a file that isn't there is made, one byte long, as the device holds it. */
    private static String deviceFile(String path) throws Exception {
        // The absolute path is the key under which the metadata shadow, DeviceRetriever.videos and
        // the extractor's data source are stored. The app must open the file by this same absolute
        // path to find them.
        File file = new File(path).getAbsoluteFile();
        // An existing file is left as it is. A missing one is created as a single zero byte, along
        // with its parent folders, so file existence checks succeed.
        if (!file.isFile()) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[1]);
        }
        return file.getPath();
    }

    private static Object fromJson(String json) throws Exception {
        // Wrapping the text in brackets lets bare scalars parse too. For example, 42 becomes
        // "[42]" and yields the Integer 42, and null yields JSONObject.NULL, which convert turns
        // into null.
        return convert(new JSONArray("[" + json + "]").get(0));
    }

    private static Object convert(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Nested objects and arrays are converted recursively, so the app receives plain
                // Maps and Lists all the way down.
                map.put(key, convert(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes a Java null. Strings, numbers and booleans pass through as
        // org.json parsed them.
        return value == JSONObject.NULL ? null : value;
    }
}
