/*
 * Runs at engine start-up: it hands the watermark renderer the application context and package
 * name, builds the plugin, gives each method channel a PluginCallHandler told apart by an int, and
 * routes the camera and location event streams. Settings calls are posted to the main thread and
 * end in handleFileResult, which maps a method name to a SettingsLauncher action. Permission
 * answers come back through onRequestPermissionsResult, which picks the pending callback by
 * request code, clears it, then replies.
 */
package com.elmenix.watchdog;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import app.camera.CameraDispatcher;
import app.camera2.LocationHelper;
import app.camera2.PluginCallHandler;
import app.camera2.TaskRunnable;
import app.camera2.WatchdogPlugin;
import app.camera2.WatermarkRenderer;
import app.channel.BinaryMessenger;
import app.channel.MethodChannelWrapper;
import app.settings.SettingsLauncher;
import app.webview.PlatformViewFactory;

import callbacks.FileCallback;

import channel.ExternalResult;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.platform.PlatformViewRegistry;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The start: makes the plugin, sets the handlers of its channels, registers the three platform
 * views and answers the permission prompts the handlers open.
 */
public class MainActivity extends FlutterActivity {

    public static final String SETTINGS_CHANNEL = "watchdog/settings";
    public static final String PANO_VIEW_TYPE = "watchdog/pano_view";
    public static final String MAP_VIEW_TYPE = "watchdog/amap_view";
    public static final String CAMERA_VIEW_TYPE = "watchdog/camera_view";

    public WatchdogPlugin plugin;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        BinaryMessenger messenger = flutterEngine.getDartExecutor();
        // Set before the plugin and its handlers exist, so these static values are in place before
        // any channel call can arrive.
        WatermarkRenderer.appContext = getApplicationContext();
        WatermarkRenderer.packageName = getPackageName();
        plugin = new WatchdogPlugin(this, messenger);
        // The int picks the channel served: 0 location, 1 media, 2 camera.
        plugin.locationChannel.setHandler(new PluginCallHandler(plugin, 0));
        plugin.mediaChannel.setHandler(new PluginCallHandler(plugin, 1));
        plugin.cameraChannel.setHandler(new PluginCallHandler(plugin, 2));
        plugin.cameraEvents.setStreamHandler(plugin);
        plugin.locationEvents.setStreamHandler(new CameraDispatcher(plugin, 0));

        PlatformViewRegistry registry = flutterEngine.getPlatformViewRegistry();
        registry.registerViewFactory(PANO_VIEW_TYPE, new PlatformViewFactory(messenger, 0));
        registry.registerViewFactory(MAP_VIEW_TYPE, new PlatformViewFactory(messenger, 1));
        registry.registerViewFactory(CAMERA_VIEW_TYPE, new PlatformViewFactory(plugin));

        // Each settings call runs as a TaskRunnable whose kind no branch handles, which hands it
        // to handleFileResult.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new MethodChannelWrapper(messenger, SETTINGS_CHANNEL).setHandler((call, result) ->
                mainHandler.post(new TaskRunnable(this, result, call, 23)));
    }

    /**
     * Maps each settings method name to a SettingsLauncher action from 0 to 5; an unknown name
     * answers notImplemented and launches nothing.
     */
    public static void handleFileResult(MainActivity activity, FileCallback callback, ExternalResult call) {
        int action;
        switch (call.method) {
            case "openAppSettings":
                action = 0;
                break;
            case "openUnknownSourcesSettings":
                action = 1;
                break;
            case "openNotificationPolicySettings":
                action = 2;
                break;
            case "openAppNotificationSettings":
                action = 3;
                break;
            case "bringToFront":
                action = 4;
                break;
            case "openStorageSettings":
                action = 5;
                break;
            default:
                callback.notImplemented();
                return;
        }
        // run() is called directly rather than posted, so the launch happens on the caller's
        // thread.
        new SettingsLauncher(activity, callback, action).run();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The superclass runs first so the base activity's own permission handling still happens.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 4711: {
                // Cleared before replying, so a repeated answer cannot reply twice; the reply is
                // the whole permission status, not only this prompt's grant.
                FileCallback callback = plugin.pendingCameraCallback;
                plugin.pendingCameraCallback = null;
                if (callback != null) {
                    callback.success(plugin.getPermissionStatus());
                }
                return;
            }
            case 4712: {
                FileCallback callback = plugin.storageFileCallback;
                Function0<Unit> action = plugin.storageCallback;
                plugin.storageFileCallback = null;
                plugin.storageCallback = null;
                // Only the first permission is checked; an empty array, as for an interrupted
                // prompt, counts as denied.
                boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                // When granted, the stored action runs and the callback is not answered here; when
                // denied, the callback gets permission_denied.
                if (granted && action != null) {
                    action.invoke();
                } else if (!granted && callback != null) {
                    callback.error("permission_denied", "\u672a\u83b7\u5f97\u5b58\u50a8\u6743\u9650", null);
                }
                return;
            }
            case 4713: {
                FileCallback callback = plugin.pendingLocationCallback;
                plugin.pendingLocationCallback = null;
                if (callback != null) {
                    // Replies with the permission state read fresh through LocationHelper, not
                    // from grantResults.
                    callback.success(LocationHelper.hasLocationPermission(this));
                }
                return;
            }
            // Other codes are left to the superclass call above.
            default:
        }
    }
}
