/*
 * Native side of the watchdog channels: it opens the camera, location and media method channels
 * and the camera event channel on one messenger, keeps the event sink while Dart listens, and
 * holds callbacks for permission prompts still awaiting an answer. Permission state is read fresh
 * from the context on each query, and getPermissionStatuses packs it into an ordered map. Storage
 * work before API 29 passes through requestStoragePermission, which either lets the caller go on
 * or parks the result and a continuation until the answer for request code 4712 comes back.
 */
package app.capture;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.elmenix.watchdog.MainActivity;

import app.camera3.ActivityFinder;
import app.camera3.PermissionChecker;
import app.channel.BinaryMessenger;
import app.channel.MethodChannelWrapper;
import app.channels.EventSink;
import app.channels.StreamHandler;
import app.collections.MapUtils;
import app.core.MapEntry;
import app.events.EventChannelWrapper;
import app.permissions.PermissionRequester;
import callbacks.FileCallback;
import kotlin.jvm.functions.Function0;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WatchdogPlugin implements StreamHandler {
    public final Context context;
    public final EventChannelWrapper cameraEventChannel;
    public final MethodChannelWrapper cameraChannel;
    public final MethodChannelWrapper locationChannel;
    public final MethodChannelWrapper mediaChannel;
    public final Handler mainHandler;
    public final ExecutorService executor;
    public FileCallback pendingLocationCallback;
    public FileCallback pendingCameraCallback;
    public FileCallback pendingStorageCallback;
    /**
     * Set by onListen and cleared by onCancel, so it is null whenever no one listens; senders must
     * check it.
     */
    public EventSink eventSink;
    public CameraPreviewHolder cameraView;
    /**
     * Continuation to run once storage access is granted, paired with pendingStorageCallback.
     */
    public Function0 pendingStorageResult;

    public static final String[] cameraPermissions = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    public static final String[] locationPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    public WatchdogPlugin(MainActivity mainActivity, BinaryMessenger messenger) {
        // getClass() on each argument throws NullPointerException for a null before any channel is
        // created.
        mainActivity.getClass();
        messenger.getClass();
        this.context = mainActivity;
        this.cameraChannel = new MethodChannelWrapper(messenger, "watchdog/camera");
        this.cameraEventChannel = new EventChannelWrapper(messenger, "watchdog/camera_events");
        this.locationChannel = new MethodChannelWrapper(messenger, "watchdog/location");
        this.mediaChannel = new MethodChannelWrapper(messenger, "watchdog/media");
        // Main-looper handler for work that must run on the UI thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Single-thread executor: exports and other submitted work run one at a time, in
        // submission order.
        this.executor = Executors.newSingleThreadExecutor();
    }

    @Override  // StreamHandler
    public final void onListen(EventSink eventSink) {
        // Replaces any earlier sink; only the latest listener gets events.
        this.eventSink = eventSink;
    }

    public final Map getPermissionStatuses() {
        Boolean cameraGranted = hasPermission("android.permission.CAMERA");
        MapEntry camera = new MapEntry("camera", cameraGranted);
        Boolean microphoneGranted = hasPermission("android.permission.RECORD_AUDIO");
        MapEntry microphone = new MapEntry("microphone", microphoneGranted);
        // Location counts as granted with either fine or coarse; preciseLocation reflects fine
        // alone.
        boolean locationGranted = hasPermission("android.permission.ACCESS_FINE_LOCATION") || hasPermission("android.permission.ACCESS_COARSE_LOCATION");
        // mapOf keeps insertion order, so the keys come out as camera, microphone, location,
        // preciseLocation.
        return MapUtils.mapOf(new MapEntry[]{camera, microphone, new MapEntry("location", locationGranted), new MapEntry("preciseLocation", hasPermission("android.permission.ACCESS_FINE_LOCATION"))});
    }

    public final boolean hasPermission(String permission) {
        // 0 is PackageManager.PERMISSION_GRANTED; any other result counts as not granted.
        return PermissionChecker.checkPermission(this.context, permission) == 0;
    }

    public final boolean requestStoragePermission(FileCallback result, Function0 storeResult) {
        // From API 29, or once granted, true tells the caller to go ahead now. A false return
        // means the caller must not continue; the result is either already failed or waiting on
        // the request.
        if (Build.VERSION.SDK_INT >= 29 || hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            return true;
        }
        // A prompt needs an Activity; a context that wraps none fails the result instead.
        Activity activity = ActivityFinder.findActivity(this.context);
        if (activity == null) {
            result.error("no_activity", "无法申请存储权限", null);
            return false;
        }

        // Kept until the answer for request code 4712 arrives; a second request before then
        // overwrites both.
        this.pendingStorageCallback = result;
        this.pendingStorageResult = storeResult;

        // Request code 4712 is what the prompt's answer is matched by to reach the stored
        // callback.
        PermissionRequester.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 4712);
        return false;
    }

    @Override  // StreamHandler
    public final void onCancel() {
        // Events sent after this have no sink until onListen runs again.
        this.eventSink = null;
    }
}
