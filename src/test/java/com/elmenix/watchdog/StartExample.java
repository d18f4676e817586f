package com.elmenix.watchdog;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import app.camera2.CameraPlatformView;
import app.channel.BinaryMessenger;

import channel.MethodResult;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the Dart side from a file given as -Dexample.input (README: the start command). Each line:
 *   call CHANNEL METHOD [JSON arguments]
 *   view VIEW_TYPE VIEW_ID [JSON creation params]
 *   dispose VIEW_ID
 *   permission allow|deny      (answers the last permission prompt)
 *   wait MILLISECONDS          (lets that much time pass)
 *   screen FILE                (writes the activity's window as a PNG)
 * Replies and events are printed as they arrive. It checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor();
        System.out.println("started " + activity.getClass().getName() + "; channels: watchdog/camera, watchdog/location, "
                + "watchdog/media, " + MainActivity.SETTINGS_CHANNEL + "; streams: watchdog/camera_events, "
                + "watchdog/location_events; views: " + MainActivity.PANO_VIEW_TYPE + ", " + MainActivity.MAP_VIEW_TYPE
                + ", " + MainActivity.CAMERA_VIEW_TYPE);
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
        System.out.println("listen watchdog/camera_events: " + messenger.listen("watchdog/camera_events"));
        System.out.println("listen watchdog/location_events: " + messenger.listen("watchdog/location_events"));
        settle(activity);

        try (BufferedReader in = new BufferedReader(new FileReader(System.getProperty("example.input")))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                String[] parts = line.split(" ", 4);
                switch (parts[0]) {
                    case "call":
                        final String what = parts[1] + " " + parts[2];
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
                    case "view":
                        activity.getFlutterEngine().getPlatformViewRegistry().create(parts[1], Integer.parseInt(parts[2]),
                                parts.length > 3 ? fromJson(parts[3]) : null);
                        System.out.println("view " + parts[1] + " " + parts[2] + " created");
                        break;
                    case "dispose":
                        activity.getFlutterEngine().getPlatformViewRegistry().dispose(Integer.parseInt(parts[1]));
                        break;
                    case "permission": {
                        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                        boolean allow = parts[1].equals("allow");
                        int[] results = new int[request.requestedPermissions.length];
                        for (int i = 0; i < results.length; i++) {
                            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                        }
                        if (allow) {
                            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                        }
                        // As the platform does when it hands the answer over, so that a later prompt can open.
                        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
                        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                        break;
                    }
                    case "wait":
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(parts[1])));
                        break;
                    case "screen": {
                        View window = activity.getWindow().getDecorView();
                        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
                        window.draw(new Canvas(bitmap));
                        try (FileOutputStream out = new FileOutputStream(parts[1])) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        }
                        System.out.println("screen " + parts[1] + " written");
                        break;
                    }
                    default:
                        System.out.println("unknown line");
                }
                settle(activity);
            }
        }
    }

    /** Runs what the main looper, the plugin's background executor and the camera's GL looper have to do now. */
    private static void settle(MainActivity activity) throws Exception {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            activity.plugin.backgroundExecutor.submit(() -> { }).get();
            CameraPlatformView camera = activity.plugin.cameraView;
            if (camera != null && camera.controller.watchdogState != null) {
                shadowOf(camera.controller.watchdogState.thread.getLooper()).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object fromJson(String json) throws Exception {
        return convert(new JSONArray("[" + json + "]").get(0));
    }

    private static Object convert(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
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
        return value == JSONObject.NULL ? null : value;
    }
}
