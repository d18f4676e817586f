package app.capture;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.elmenix.watchdog.MainActivity;

import g5.he;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Session implements x7.h {
    public final Context context;
    public final p.b_2 cameraEventChannel;
    public final x7.p_2 cameraChannel;
    public final x7.p_2 locationChannel;
    public final x7.p_2 mediaChannel;
    public final Handler mainHandler;
    public final ExecutorService executor;
    public l6.k_2 pendingLocationCallback;
    public l6.k_2 pendingCameraCallback;
    public l6.k_2 pendingStorageCallback;
    public x7.g_2 eventSink;
    public CameraPreviewHolder eventChannel;
    public v8.a_2 pendingStorageResult;

    public static final String[] CAPTURE_PERMISSIONS = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    public static final String[] LOCATION_PERMISSIONS = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    public Session(MainActivity mainActivity, j7.o_2 messenger) {
        mainActivity.getClass();
        messenger.getClass();
        this.context = mainActivity;
        this.cameraChannel = new x7.p_2(messenger, "watchdog/camera");
        this.cameraEventChannel = new p.b_2(messenger, "watchdog/camera_events");
        this.locationChannel = new x7.p_2(messenger, "watchdog/location");
        this.mediaChannel = new x7.p_2(messenger, "watchdog/media");
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Single-thread executor: exports and other submitted work run one at a time, in
        // submission order.
        this.executor = Executors.newSingleThreadExecutor();
    }

    @Override  // x7.h
    public final void C(x7.g_2 eventSink) {
        this.eventSink = eventSink;
    }

    public final Map getPermissionStatuses() {
        Boolean cameraGranted = hasPermission("android.permission.CAMERA");
        i8.f_2 camera = new i8.f_2("camera", cameraGranted);
        Boolean microphoneGranted = hasPermission("android.permission.RECORD_AUDIO");
        i8.f_2 microphone = new i8.f_2("microphone", microphoneGranted);
        // Location counts as granted with either fine or coarse; preciseLocation reflects fine
        // alone.
        boolean locationGranted = hasPermission("android.permission.ACCESS_FINE_LOCATION") || hasPermission("android.permission.ACCESS_COARSE_LOCATION");
        return j8.v_2.d(new i8.f_2[]{camera, microphone, new i8.f_2("location", locationGranted), new i8.f_2("preciseLocation", hasPermission("android.permission.ACCESS_FINE_LOCATION"))});
    }

    public final boolean hasPermission(String permission) {
        // 0 is PackageManager.PERMISSION_GRANTED; any other result counts as not granted.
        return he.a(this.context, permission) == 0;
    }

    public final boolean requestStoragePermission(l6.k_2 result, v8.a_2 storeResult) {
        // From API 29, or once granted, true tells the caller to go ahead now. A false return
        // means the caller must not continue; the result is either already failed or waiting on
        // the request.
        if (Build.VERSION.SDK_INT >= 29 || hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            return true;
        }
        Activity activity = g5.d0_2.a(this.context);
        if (activity == null) {
            result.c("no_activity", "无法申请存储权限", null);
            return false;
        }

        // Kept until the answer for request code 4712 arrives; a second request before then
        // overwrites both.
        this.pendingStorageCallback = result;
        this.pendingStorageResult = storeResult;

        w1.a_2.e(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 4712);
        return false;
    }

    @Override  // x7.h
    public final void onCancel() {
        this.eventSink = null;
    }
}
