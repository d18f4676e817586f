/*
 * Connects the app to five named channels on one messenger: method channels for camera, location
 * and media, and event channels for camera and location events. As a StreamHandler it keeps the
 * event sink while a listener is attached: onListen stores it, onCancel drops it, and emit posts
 * maps into it on the main thread. It owns a main-thread Handler that tasks use to post results
 * back, and a single-thread executor for background work. The permission helpers read grant state
 * from the context and start a storage permission request when one is needed.
 */
package app.camera2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.camera3.ActivityFinder;
import app.camera3.PermissionChecker;

import com.elmenix.watchdog.MainActivity;

import app.core.MapEntry;

import app.collections.MapUtils;

import callbacks.FileCallback;

import app.events.EventChannelWrapper;

import app.channel.BinaryMessenger;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.permissions.PermissionRequester;

import app.channels.EventSink;
import app.channel.MethodChannelWrapper;
import app.channels.StreamHandler;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WatchdogPlugin implements StreamHandler {

    public final Context context;
    public final MethodChannelWrapper cameraChannel;
    public final EventChannelWrapper cameraEvents;
    public final MethodChannelWrapper locationChannel;
    public final EventChannelWrapper locationEvents;
    public final MethodChannelWrapper mediaChannel;
    /**
     * Bound to the main Looper; worker tasks such as DispatchTask and WatermarkFileTask post their
     * results and errors through it.
     */
    public final Handler mainHandler;
    /**
     * One thread only, so submitted jobs run one at a time in submission order.
     */
    public final ExecutorService backgroundExecutor;
    /**
     * Null until onListen and after onCancel; senders check it first and drop the event while it
     * is null.
     */
    public EventSink eventSink;
    public FileCallback photoCallback;
    public FileCallback videoCallback;
    public CameraPlatformView cameraView;
    public FileCallback storageFileCallback;
    public Function0<Unit> storageCallback;
    public Function0<Unit> pendingCallback;
    public FileCallback pendingLocationCallback;
    public FileCallback pendingCameraCallback;
    /** Stops the location_events updates; set while the stream is listened to. */
    public Function0<Unit> stopUpdates;
    /**
     * cameraPermissions repeats both location permissions after the camera and audio ones.
     */
    public static final String[] locationPermissions;
    public static final String[] cameraPermissions;

    static {
        locationPermissions = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
        cameraPermissions = new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    }

    public WatchdogPlugin(final MainActivity activity, final BinaryMessenger messenger) {
        super();
        this.context = activity;
        this.cameraChannel = new MethodChannelWrapper(messenger, "watchdog/camera");
        this.cameraEvents = new EventChannelWrapper(messenger, "watchdog/camera_events");
        this.locationChannel = new MethodChannelWrapper(messenger, "watchdog/location");
        this.locationEvents = new EventChannelWrapper(messenger, "watchdog/location_events");
        this.mediaChannel = new MethodChannelWrapper(messenger, "watchdog/media");
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.backgroundExecutor = Executors.newSingleThreadExecutor();
    }

    public final Map getPermissionStatus() {
        final MapEntry cameraEntry = new MapEntry("camera", this.hasPermission("android.permission.CAMERA"));
        final MapEntry microphoneEntry = new MapEntry("microphone", this.hasPermission("android.permission.RECORD_AUDIO"));
        // location is true when either fine or coarse access is granted, preciseLocation only for
        // fine: with coarse alone the map reports location true and preciseLocation false.
        final boolean hasLocation = this.hasPermission("android.permission.ACCESS_FINE_LOCATION") || this.hasPermission("android.permission.ACCESS_COARSE_LOCATION");
        return MapUtils.mapOf(new MapEntry[] { cameraEntry, microphoneEntry, new MapEntry("location", hasLocation), new MapEntry("preciseLocation", this.hasPermission("android.permission.ACCESS_FINE_LOCATION")) });
    }

    public final boolean hasPermission(final String permission) {
        return PermissionChecker.checkPermission(this.context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public final boolean requestStoragePermission(final FileCallback storageFileCallback, final Function0<Unit> storageCallback) {
        final int sdkInt = Build.VERSION.SDK_INT;
        boolean result = true;
        // From Android 10 (API 29) on, or when the permission is already granted, no request is
        // made: the method returns true and stores neither callback.
        if (sdkInt >= Build.VERSION_CODES.Q || this.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            return result;
        }
        final Activity activity = ActivityFinder.findActivity(this.context);
        // Without an Activity no request can be made, so the error goes straight to
        // storageFileCallback with code no_activity and false is returned.
        if (activity == null) {
            storageFileCallback.error("no_activity", "\u65e0\u6cd5\u7533\u8bf7\u5b58\u50a8\u6743\u9650", null);
            return false;
        }
        // The callbacks are kept in fields before the request is sent; a false return tells the
        // caller the permission is still pending on request code 4712.
        this.storageFileCallback = storageFileCallback;
        this.storageCallback = storageCallback;
        result = false;
        PermissionRequester.requestPermissions(activity, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 4712);
        return result;
    }

    /** Sends one camera event to the camera_events stream, on the main thread. */
    public final void emit(final Map event) {
        // Posting lets emit be called from any thread; the sink is read when the post runs, so an
        // event queued just before onCancel is dropped.
        mainHandler.post(() -> {
            if (eventSink != null) {
                eventSink.success(event);
            }
        });
    }

    @Override
    public final void onListen(final EventSink eventSink) {
        this.eventSink = eventSink;
    }

    @Override
    public final void onCancel() {
        this.eventSink = null;
    }
}
