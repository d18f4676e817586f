/*
 * Dispatches method-channel calls to one of three groups of native handlers, chosen by the kind
 * given at construction: 0 serves location queries and settings, 1 serves media file jobs, and any
 * other value serves camera control, photo capture and video recording. Each handler reads its
 * arguments from the call and checks preconditions. It then either answers the reply at once or
 * hands the reply to a callback, listener or background task that answers later. State that
 * outlives a call is kept on the plugin (parked permission replies, the executor, the camera view)
 * and on the camera controller (recorder session, watermark, torch flag, maximum duration).
 */
package app.camera2;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import appcontext.ContextUnwrapper;
import callbacks.FileCallback;
import capture.PhotoCapture;
import capture.PhotoOutputOptions;
import channel.ExternalResult;
import channel.MethodChannelHandler;
import channel.MethodResult;
import config.CameraControl;
import config.CameraControlImpl;
import provider.Camera;
import app.audio.AudioSource;
import kotlin.io.FilesKt;
import app.camera3.PermissionChecker;
import app.permissions.PermissionRequester;
import recorder.EncoderProfileHolder;
import recorder.OutputFile;
import recorder.OutputSpec;
import recorder.PendingRecord;
import recorder.RecorderContext;
import recorder.RecorderProvider;
import recorder.RecorderState;
import recorder.RecordingSession;
import recorder.StartTask;
import kotlin.jvm.internal.Ref;
import app.results.Failure;
import kotlin.Unit;
import app.camera3.ActivityFinder;
import android.util.Log;
import app.camera3.Preconditions;
import support.WatermarkMapper;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * The same class serves all three channels; only the kind field decides which branch of
 * onMethodCall runs.
 */
public final class PluginCallHandler implements MethodChannelHandler {
    /**
     * Selects the handler group: 0 is location, 1 is media, and every other value falls into the
     * camera branch.
     */
    public final int kind;
    /**
     * Supplies the context, the background executor, the camera view and the fields that hold
     * parked permission replies for every branch.
     */
    public final WatchdogPlugin plugin;

    /**
     * Neither value is validated, so an unexpected kind is treated as the camera group.
     */
    public PluginCallHandler(WatchdogPlugin plugin, int kind) {
        this.kind = kind;
        this.plugin = plugin;
    }

    /**
     * Most paths answer the reply exactly once, or pass it to code that answers later. A null or
     * unknown method name in any group ends at notImplemented.
     */
    @Override
    public final void onMethodCall(ExternalResult call, MethodResult reply) {
        switch (this.kind) {
            case 0:
                WatchdogPlugin plugin = this.plugin;
                Context appContext = plugin.context;
                // A null method name skips the switch and ends at notImplemented.
                String locationMethod = call.method;
                if (locationMethod != null) {
                    // The case labels are the String.hashCode values of the method names. The
                    // equals check inside each case rejects other names that share the hash and
                    // breaks out to notImplemented.
                    switch (locationMethod.hashCode()) {
                        case -821636766:
                            if (locationMethod.equals("openLocationSettings")) {
                                // The settings screen is started from an Activity rather than the
                                // application context, so when no Activity can be found the call
                                // fails with no_activity.
                                Activity activity = ActivityFinder.findActivity(appContext);
                                if (activity == null) {
                                    reply.error("no_activity", "无法获取 Activity", null);
                                    return;
                                }
                                try {
                                    // startActivity throws when nothing handles the settings
                                    // action. The catch turns that into
                                    // open_location_settings_failed, using a fixed message when
                                    // the exception carries none.
                                    activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                                    reply.success(null);
                                    return;
                                } catch (Exception e) {
                                    String message = e.getMessage();
                                    if (message == null) {
                                        message = "无法打开定位设置";
                                    }
                                    reply.error("open_location_settings_failed", message, null);
                                    return;
                                }
                            }
                            break;
                        case -316023509:
                            if (locationMethod.equals("getLocation")) {
                                // The reply is cast to FileCallback, so this method relies on the
                                // channel passing that implementation. Without location permission
                                // it answers null rather than an error.
                                final FileCallback fileCallback = (FileCallback) reply;
                                if (!LocationHelper.hasLocationPermission(appContext)) {
                                    fileCallback.success(null);
                                    return;
                                }
                                Object argument = call.arguments;
                                Map argsMap = argument instanceof Map ? (Map) argument : null;
                                // timeoutMs accepts any Number from the argument map and falls
                                // back to 8000 ms when it is absent or not numeric. For example,
                                // 3000.5 becomes 3000 through longValue.
                                Object timeoutRaw = argsMap != null ? argsMap.get("timeoutMs") : null;
                                final Number timeoutNumber = timeoutRaw instanceof Number ? (Number) timeoutRaw : null;
                                final long timeoutMs = timeoutNumber != null ? timeoutNumber.longValue() : 8000L;
                                // Mode 1 of ResultCallback wraps the reply. Every exit below
                                // answers through this wrapper, so all results share one format.
                                final ResultCallback resultCallback = new ResultCallback(fileCallback, 1);
                                if (!LocationHelper.hasLocationPermission(appContext)) {
                                    resultCallback.invoke(null);
                                    return;
                                }
                                // A missing or unexpected location service yields a null result,
                                // not an error.
                                Object systemService = appContext.getSystemService("location");
                                final LocationManager locationManager = systemService instanceof LocationManager ? (LocationManager) systemService : null;
                                if (locationManager == null) {
                                    resultCallback.invoke(null);
                                    return;
                                }
                                // The last known fix is taken before any listener is registered.
                                // It is handed to the resolver and used directly below when no
                                // provider can deliver updates.
                                final Location lastKnownLocation = LocationHelper.getBestLastKnownLocation(locationManager);
                                Looper mainLooper = Looper.getMainLooper();
                                final Handler handler = new Handler(mainLooper);
                                // startedAt is given to the listener together with timeoutMs and
                                // the retry task.
                                final long startedAt = System.currentTimeMillis();
                                // These Ref cells are shared mutable state for the resolver, the
                                // listener and the delayed tasks: whether the call is resolved,
                                // whether a fix was received, the latest fix, and the listener
                                // itself.
                                final Ref.BooleanRef resolved = new Ref.BooleanRef();
                                final Ref.BooleanRef received = new Ref.BooleanRef();
                                final Ref.ObjectRef latestLocation = new Ref.ObjectRef();
                                final Ref.ObjectRef listenerState = new Ref.ObjectRef();
                                // The resolver receives the listener cell while it is still empty.
                                // The cell is filled at the assignment further down.
                                final LocationResolver locationResolver = new LocationResolver(resolved, handler, lastKnownLocation, latestLocation, resultCallback, locationManager, listenerState);
                                // keep only the providers that are currently enabled
                                List providers = LocationHelper.getProviders();
                                ArrayList<String> enabledProviders = new ArrayList<>();
                                ListIterator iterator = providers.listIterator(0);
                                while (iterator.hasNext()) {
                                    String providerName = (String) iterator.next();
                                    Object enabled;
                                    try {
                                        // isProviderEnabled may throw. The failure is captured as
                                        // a Failure value and then treated as disabled, so one
                                        // failing provider does not abort the whole lookup.
                                        enabled = Boolean.valueOf(locationManager.isProviderEnabled(providerName));
                                    } catch (Throwable e) {
                                        enabled = new Failure(e);
                                    }
                                    Boolean disabled = Boolean.FALSE;
                                    if (enabled instanceof Failure) {
                                        enabled = disabled;
                                    }
                                    if (((Boolean) enabled).booleanValue()) {
                                        enabledProviders.add(providerName);
                                    }
                                }
                                // With no enabled provider there is nothing to listen to. The
                                // answer is the last known fix converted by toFix, or null when
                                // there is none.
                                if (enabledProviders.isEmpty()) {
                                    resultCallback.invoke(lastKnownLocation != null ? LocationHelper.toFix(lastKnownLocation) : null);
                                    return;
                                }
                                final ArrayList<String> registeredProviders = new ArrayList<>();
                                // Both delayed tasks run the same resolver in different modes.
                                // Mode 0 is given to the listener as its retry task, and mode 1 is
                                // posted below as the overall timeout.
                                final DelayedTask retryTask = new DelayedTask(locationResolver, 0);
                                final DelayedTask timeoutTask = new DelayedTask(locationResolver, 1);
                                // A single listener instance is registered with every provider, so
                                // one removeUpdates call with it detaches all of its
                                // registrations.
                                listenerState.element = new FallbackLocationListener(resolved, latestLocation, registeredProviders, locationResolver, received, startedAt, timeoutMs, handler, retryTask);
                                // register the shared listener with every enabled provider
                                for (String provider : enabledProviders) {
                                    Object outcome;
                                    // registeredProviders was already given to the listener, so it fills in
                                    // afterwards with only the providers that accepted
                                    // registration. Providers that threw are left out.
                                    try {
                                        LocationListener locationListener = (LocationListener) listenerState.element;
                                        // Zero minimum time and zero minimum distance ask for
                                        // every update. Delivery goes to the main looper, the same
                                        // looper as the handler, so the listener and the delayed
                                        // tasks run on one thread.
                                        locationManager.requestLocationUpdates(provider, 0L, 0.0f, locationListener, Looper.getMainLooper());
                                        outcome = Unit.INSTANCE;
                                    } catch (Throwable e) {
                                        outcome = new Failure(e);
                                    }
                                    if (!(outcome instanceof Failure)) {
                                        registeredProviders.add(provider);
                                    }
                                }
                                // no provider accepted the listener: fall back to the last known location
                                if (registeredProviders.isEmpty()) {
                                    try {
                                        // Removal is attempted even though no registration
                                        // succeeded. Its failure is ignored because the fallback
                                        // answer follows either way.
                                        locationManager.removeUpdates((LocationListener) listenerState.element);
                                    } catch (Throwable ignored) {
                                    }
                                    resultCallback.invoke(lastKnownLocation != null ? LocationHelper.toFix(lastKnownLocation) : null);
                                    return;
                                }
                                // The method returns without answering; the listener or the
                                // timeout path answers later. With the default budget, the
                                // resolver runs in mode 1 after 8000 ms.
                                handler.postDelayed(timeoutTask, timeoutMs);
                                return;
                            }
                            break;
                        case 171850761:
                            if (locationMethod.equals("hasPermission")) {
                                // Either fine or coarse location permission counts as granted.
                                reply.success(Boolean.valueOf((PermissionChecker.checkPermission(appContext, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) || PermissionChecker.checkPermission(appContext, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED));
                                return;
                            }
                            break;
                        case 646862540:
                            if (locationMethod.equals("serviceEnabled")) {
                                // Answers with whatever LocationHelper reports for the device's
                                // location setting.
                                reply.success(LocationHelper.isLocationEnabled(appContext));
                                return;
                            }
                            break;
                        case 746581438:
                            if (locationMethod.equals("requestPermission")) {
                                Activity activity = ActivityFinder.findActivity(appContext);
                                if (activity == null) {
                                    reply.error("no_activity", "无法获取 Activity", null);
                                    return;
                                }
                                // When permission is already granted, the call answers true
                                // immediately and no system dialog opens.
                                if ((PermissionChecker.checkPermission(appContext, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) || PermissionChecker.checkPermission(appContext, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                                    reply.success(Boolean.TRUE);
                                    return;
                                } else {
                                    // The reply is parked on the plugin before the dialog opens,
                                    // for the code that handles the permission result. A second
                                    // request before that result overwrites the field. The request
                                    // is made with code 4713 and the plugin's location permission
                                    // list.
                                    plugin.pendingLocationCallback = (FileCallback) reply;
                                    PermissionRequester.requestPermissions(activity, WatchdogPlugin.locationPermissions, 4713);
                                    return;
                                }
                            }
                            break;
                    }
                }
                // Reached for a null method, an unknown name, or a hash match whose equals check
                // failed.
                reply.notImplemented();
                return;
            case 1:
                WatchdogPlugin mediaPlugin = this.plugin;
                // The media jobs run on this executor rather than on the calling thread.
                Executor backgroundExecutor = mediaPlugin.backgroundExecutor;
                String mediaMethod = call.method;
                if (mediaMethod != null) {
                    switch (mediaMethod) {
                        case "savePairToGallery":
                            // These casts are unchecked, so a non-String argument throws
                            // ClassCastException out of onMethodCall.
                            String watermarkedPath = (String) call.argument("watermarkedPath");
                            String sourcePath = (String) call.argument("sourcePath");
                            // Both paths must be non-null and not blank. isBlank treats
                            // whitespace-only text as blank, so a path of two spaces is rejected
                            // with invalid_path.
                            if (watermarkedPath != null && !StringsKt.isBlank(watermarkedPath) && sourcePath != null && !StringsKt.isBlank(sourcePath)) {
                                final File watermarkedFile = new File(watermarkedPath);
                                final File sourceFile = new File(sourcePath);
                                // The watermarked file is checked first, so when both files are
                                // missing only its not_found error is reported.
                                if (!watermarkedFile.isFile()) {
                                    reply.error("not_found", "带水印文件不存在", null);
                                    return;
                                } else if (!sourceFile.isFile()) {
                                    reply.error("not_found", "无水印母版不存在", null);
                                    return;
                                } else {
                                    FileCallback pairCallback = (FileCallback) reply;
                                    // When requestStoragePermission returns true, the save runs on
                                    // the executor now. When it returns false, nothing more
                                    // happens here and the reply stays with the supplier passed to
                                    // it, which carries the same two files and callback.
                                    if (mediaPlugin.requestStoragePermission(pairCallback, new CameraComponentSupplier(mediaPlugin, watermarkedFile, sourceFile, pairCallback, 0))) {
                                        backgroundExecutor.execute(new DispatchTask(mediaPlugin, watermarkedFile, sourceFile, pairCallback, 0));
                                        return;
                                    }
                                    return;
                                }
                            } else {
                                reply.error("invalid_path", "缺少带水印版或无水印版路径", null);
                                return;
                            }
                        case "extractFrames":
                            String framesPath = (String) call.argument("path");
                            Integer countArg = (Integer) call.argument("count");
                            // count defaults to 3 when absent. It is passed on unchanged, so zero
                            // or a negative value reaches the pipeline task as given.
                            final int frameCount = countArg != null ? countArg.intValue() : 3;
                            if (framesPath != null && !StringsKt.isBlank(framesPath)) {
                                // The path is not checked for existence before queuing, unlike the
                                // gallery and open paths. PipelineTask mode 1 receives the path,
                                // count, plugin and reply.
                                backgroundExecutor.execute(new PipelineTask(framesPath, frameCount, mediaPlugin, (FileCallback) reply, 1));
                                return;
                            }
                            reply.error("invalid_path", "缺少视频路径", null);
                            return;
                        case "saveToGallery":
                            final String filePath = (String) call.argument("path");
                            if (filePath != null && !StringsKt.isBlank(filePath)) {
                                final File galleryFile = new File(filePath);
                                if (!galleryFile.isFile()) {
                                    reply.error("not_found", "文件不存在", null);
                                    return;
                                } else {
                                    FileCallback galleryCallback = (FileCallback) reply;
                                    // Same permission pattern as savePairToGallery: TaskAction
                                    // mode 1 is handed over for later, and TaskRunnable mode 1
                                    // runs immediately when requestStoragePermission returns true.
                                    if (mediaPlugin.requestStoragePermission(galleryCallback, new TaskAction(mediaPlugin, galleryFile, galleryCallback, 1))) {
                                        backgroundExecutor.execute(new TaskRunnable(mediaPlugin, galleryFile, galleryCallback, 1));
                                        return;
                                    }
                                    return;
                                }
                            } else {
                                reply.error("invalid_path", "缺少文件路径", null);
                                return;
                            }
                        case "extractAudioWav":
                            String audioPath = (String) call.argument("path");
                            if (audioPath != null && !StringsKt.isBlank(audioPath)) {
                                // This TaskRunnable takes the path string and mode 2, unlike the
                                // File-based mode 1 used by saveToGallery.
                                backgroundExecutor.execute(new TaskRunnable(audioPath, mediaPlugin, (FileCallback) reply, 2));
                                return;
                            }
                            reply.error("invalid_path", "缺少视频路径", null);
                            return;
                        case "renderWatermarkedCopy":
                            String masterPath = (String) call.argument("path");
                            final String taskId = (String) call.argument("taskId");
                            // The watermark must arrive as a Map; any other type throws
                            // ClassCastException at this cast.
                            final Map watermarkArgs = (Map) call.argument("watermark");
                            // Path and taskId must be non-blank, while the watermark map only has
                            // to be non-null, so an empty map still reaches the mapper.
                            if (masterPath != null && !StringsKt.isBlank(masterPath) && taskId != null && !StringsKt.isBlank(taskId) && watermarkArgs != null) {
                                final File masterFile = new File(masterPath);
                                if (!masterFile.isFile()) {
                                    reply.error("not_found", "拍摄母版不存在", null);
                                    return;
                                } else {
                                    // Mapping runs on the calling thread before queuing, so an
                                    // exception from fromMap surfaces from this call rather than
                                    // from the task.
                                    final WatermarkModel watermark = WatermarkMapper.fromMap(watermarkArgs);
                                    // The master file, mapped watermark, taskId, plugin and reply
                                    // are all handed to the task.
                                    backgroundExecutor.execute(new WatermarkFileTask(masterFile, watermark, taskId, mediaPlugin, (FileCallback) reply));
                                    return;
                                }
                            } else {
                                reply.error("invalid_argument", "缺少母版路径或水印参数", null);
                                return;
                            }
                        case "openWithSystem":
                            String openPath = (String) call.argument("path");
                            if (openPath != null && !StringsKt.isBlank(openPath)) {
                                Context openContext = mediaPlugin.context;
                                File openFile = new File(openPath);
                                if (!openFile.isFile()) {
                                    reply.error("not_found", "文件不存在", null);
                                    return;
                                }
                                try {
                                    // The authority is the package name plus a fixed suffix.
                                    // getUriForFile throws IllegalArgumentException when no
                                    // provider matches it or the file lies outside the provider's
                                    // configured roots, and the catch below reports that as
                                    // open_failed.
                                    Uri contentUri = FileProvider.getUriForFile(openContext, openContext.getPackageName() + ".ota_update_provider", openFile);
                                    // The extension is lowercased with Locale.ROOT, so CLIP.MP4
                                    // maps to video/mp4 whatever the device language is.
                                    String ext = FilesKt.getExtension(openFile).toLowerCase(Locale.ROOT);
                                    String mimeType;
                                    switch (ext) {
                                        case "mp4":
                                            mimeType = "video/mp4";
                                            break;
                                        case "wav":
                                            mimeType = "audio/wav";
                                            break;
                                        case "jpg":
                                            mimeType = "image/jpeg";
                                            break;
                                        case "jpeg":
                                            mimeType = "image/jpeg";
                                            break;
                                        // An unknown extension gets a wildcard type, so any viewer
                                        // may claim the intent.
                                        default:
                                            mimeType = "*/*";
                                            break;
                                    }
                                    Intent intent = new Intent("android.intent.action.VIEW");
                                    intent.setDataAndType(contentUri, mimeType);
                                    // The same URI is carried in ClipData, so the read grant also
                                    // applies through the clip.
                                    intent.setClipData(ClipData.newRawUri("watchdog-media", contentUri));
                                    // Without FLAG_GRANT_READ_URI_PERMISSION the
                                    // viewer cannot open the content URI.
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    // NEW_TASK is required because the plugin context need not be
                                    // an Activity; starting an activity from a non-Activity
                                    // context without this flag throws.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    openContext.startActivity(intent);
                                    // Success means the intent was dispatched, not that a viewer
                                    // displayed the file.
                                    reply.success(null);
                                    return;
                                } catch (Exception e) {
                                    String message = e.getMessage();
                                    if (message == null) {
                                        message = "无法打开文件";
                                    }
                                    reply.error("open_failed", message, null);
                                    return;
                                }
                            } else {
                                reply.error("invalid_path", "缺少文件路径", null);
                                return;
                            }
                        default:
                            break;
                    }
                }
                reply.notImplemented();
                return;
            default:
                WatchdogPlugin cameraPlugin = this.plugin;
                // cameraView is null until the preview exists. Camera methods treat that either as
                // not_ready or as a no-op that still succeeds.
                CameraPlatformView cameraPlatformView = cameraPlugin.cameraView;
                String cameraMethod = call.method;
                if (cameraMethod != null) {
                    switch (cameraMethod) {
                        case "hasCameraPermission":
                            // Only the CAMERA permission is checked here; permissionState reports
                            // the plugin's own broader status.
                            reply.success(Boolean.valueOf(PermissionChecker.checkPermission(cameraPlugin.context, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED));
                            return;
                        case "isRecording":
                            CameraController recordingController;
                            // Reports true only when view, controller and recorder session are all
                            // present; any missing link gives false.
                            reply.success(Boolean.valueOf((cameraPlatformView == null || (recordingController = cameraPlatformView.controller) == null || recordingController.recorder == null) ? false : true));
                            return;
                        case "permissionState":
                            reply.success(cameraPlugin.getPermissionStatus());
                            return;
                        case "requestPermissions":
                            Activity activity = ActivityFinder.findActivity(cameraPlugin.context);
                            if (activity == null) {
                                reply.error("no_activity", "无法获取 Activity", null);
                                return;
                            }
                            String[] permissions = WatchdogPlugin.cameraPermissions;
                            Context permissionContext = cameraPlugin.context;
                            // Only permissions not yet granted are collected, so the dialog asks
                            // just for what is missing.
                            ArrayList missingPermissions = new ArrayList();
                            for (String permission : permissions) {
                                if (PermissionChecker.checkPermission(permissionContext, permission) != PackageManager.PERMISSION_GRANTED) {
                                    missingPermissions.add(permission);
                                }
                            }
                            // When nothing is missing, the current status is returned at once and
                            // no reply is parked.
                            if (missingPermissions.isEmpty()) {
                                reply.success(cameraPlugin.getPermissionStatus());
                                return;
                            } else {
                                // As with location, the reply is parked before asking, but in
                                // pendingCameraCallback and with request code 4711.
                                cameraPlugin.pendingCameraCallback = (FileCallback) reply;
                                PermissionRequester.requestPermissions(activity, (String[]) missingPermissions.toArray(new String[0]), 4711);
                                return;
                            }
                        case "setTorch":
                            Boolean torchArg = (Boolean) call.argument("on");
                            // A missing on argument means off.
                            boolean torchOn = torchArg != null ? torchArg.booleanValue() : false;
                            if (cameraPlatformView != null) {
                                CameraController torchController = cameraPlatformView.controller;
                                if (torchController != null) {
                                    // The flag is stored on the controller even when no camera is
                                    // bound. The hardware torch is switched only when both a
                                    // camera and its control exist.
                                    torchController.torchEnabled = torchOn;
                                    Camera cameraSession = torchController.camera;
                                    if (cameraSession != null) {
                                        CameraControl cameraControl = cameraSession.getCameraControl();
                                        if (cameraControl != null) {
                                            ((CameraControlImpl) cameraControl).enableTorch(torchOn);
                                        }
                                    }
                                }
                            }
                            // Replies success whether or not a camera was reached.
                            reply.success(null);
                            return;
                        case "setMaxDuration":
                            Number maxDurationArg = (Number) call.argument("maxDurationMs");
                            Long maxDuration = maxDurationArg != null ? Long.valueOf(maxDurationArg.longValue()) : null;
                            // A missing view or a missing argument leaves the duration unchanged
                            // but still replies success.
                            if (!(cameraPlatformView == null || maxDuration == null)) {
                                long durationMs = maxDuration.longValue();
                                CameraController durationController = cameraPlatformView.controller;
                                // clamp to the range 5 s .. 5 min
                                if (durationMs < 5000L) {
                                    durationMs = 5000L;
                                } else if (durationMs > 300000L) {
                                    durationMs = 300000L;
                                }
                                // For example, 2000 becomes 5000, 600000 becomes 300000, and 60000
                                // is kept as is.
                                durationController.maxDurationMs = durationMs;
                            }
                            reply.success(null);
                            return;
                        case "startRecording":
                            if (cameraPlatformView != null) {
                                CameraController recordController = cameraPlatformView.controller;
                                if (recordController != null) {
                                    // Busy and not-ready conditions go out on the event sink
                                    // rather than the reply; the reply still receives success
                                    // further down.
                                    if (recordController.recorder != null) {
                                        recordController.eventSink.sendErrorEvent("busy", "已在录制中");
                                    } else {
                                        RecorderProvider recorderProvider = recordController.videoCapture;
                                        if (recorderProvider == null) {
                                            recordController.eventSink.sendErrorEvent("not_ready", "相机尚未就绪");
                                        } else {
                                            // The watermark is rebuilt with every field copied and
                                            // only the time position replaced by the current time.
                                            // The stored watermark therefore carries the moment
                                            // recording began.
                                            WatermarkModel last = recordController.watermark;
                                            final long currentTimeMillis = System.currentTimeMillis();
                                            String unitTitle = last.unitTitle;
                                            String department = last.department;
                                            String actorName = last.actorName;
                                            String address = last.address;
                                            String weather = last.weather;
                                            Double latitude = last.latitude;
                                            Double longitude = last.longitude;
                                            boolean showTime = last.showTime;
                                            boolean showWeather = last.showWeather;
                                            boolean showLocation = last.showLocation;
                                            boolean showCoordinates = last.showCoordinates;
                                            boolean showLogo = last.showLogo;
                                            recordController.watermark = new WatermarkModel(unitTitle, department, actorName, address, weather, latitude, longitude, currentTimeMillis, showTime, showWeather, showLocation, showCoordinates, showLogo);
                                            // A new source video file is created by the controller
                                            // with the SRC_VID prefix and the mp4 extension.
                                            File captureFile = recordController.createCaptureFile("SRC_VID", "mp4");
                                            OutputFile fileOptions = new OutputFile(0L, 0L, captureFile);
                                            OutputSpec outputSpec = new OutputSpec(fileOptions);
                                            // output() gives the recorder context whose lock,
                                            // state, ids and recording slots are manipulated
                                            // directly below.
                                            RecorderContext videoRecorder = (RecorderContext) recorderProvider.output();
                                            Context recorderContext = ContextUnwrapper.unwrap(recordController.context);
                                            boolean withAudio;
                                            // Audio is enabled only when RECORD_AUDIO is granted
                                            // on the controller context. The second check, on the
                                            // unwrapped context, throws SecurityException if that
                                            // context reports denial, which stops the start before
                                            // anything is queued.
                                            if (PermissionChecker.checkPermission(recordController.context, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
                                                if (PermissionChecker.checkPermission(recorderContext, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_DENIED) {
                                                    throw new SecurityException("Attempted to enable audio for recording but application does not have RECORD_AUDIO permission granted.");
                                                }
                                                // A missing audio spec fails here with
                                                // NullPointerException, before any recording is
                                                // queued.
                                                Objects.requireNonNull(((EncoderProfileHolder) RecorderContext.currentValue(videoRecorder.profileHandle)).audioSpec);
                                                withAudio = true;
                                            } else {
                                                withAudio = false;
                                            }
                                            Executor executor = recordController.mainExecutor;
                                            // ResultConsumer mode 0 gets the controller and the
                                            // capture file; the main executor is the executor the
                                            // pending recording is created with.
                                            ResultConsumer listener = new ResultConsumer(0, recordController, captureFile);
                                            Objects.requireNonNull(executor);
                                            long recordingId;
                                            IOException startError;
                                            int errorCode;
                                            PendingRecord inProgress;
                                            // reserve a recording id and queue a pending recording if the recorder can take one
                                            synchronized (videoRecorder.lock) {
                                                // Each attempt consumes an id, even one that is
                                                // later rejected. For example, a last id of 4 gives
                                                // this attempt 5 and leaves 5 stored.
                                                recordingId = videoRecorder.lastRecordingId + 1L;
                                                videoRecorder.lastRecordingId = recordingId;
                                                // Ordinals 0, 3, 6, 7 and 8 accept a new pending
                                                // recording. Ordinals 1 and 2 already hold a pending
                                                // one, and 4 and 5 hold an active one. Any other
                                                // ordinal queues nothing but still leads to a
                                                // session object below.
                                                switch (videoRecorder.state.ordinal()) {
                                                    case 0:
                                                    case 3:
                                                    case 6:
                                                    case 7:
                                                    case 8:
                                                        RecorderState current = videoRecorder.state;
                                                        if (current == RecorderState.IDLING) {
                                                            // From IDLING both slots must be empty; otherwise
                                                            // checkState fails with the given message.
                                                            Preconditions.checkState("Expected recorder to be idle but a recording is either pending or in progress.",
                                                                    videoRecorder.activeRecording == null && videoRecorder.pendingRecording == null);
                                                        }
                                                        inProgress = null;
                                                        try {
                                                            PendingRecord pending = new PendingRecord(outputSpec, executor, listener, withAudio, recordingId);
                                                            pending.muted.set(false);
                                                            // initialize may throw IOException. It is captured
                                                            // as error code 5 instead of propagating, so the
                                                            // locked block still completes.
                                                            pending.initialize(recorderContext, videoRecorder.recordingConfig);
                                                            videoRecorder.pendingRecording = pending;
                                                            RecorderState state = videoRecorder.state;
                                                            // Only IDLING and ERROR schedule a StartTask, in
                                                            // modes 0 and 1 respectively; the other accepting
                                                            // states just switch to PENDING_RECORDING.
                                                            if (state == RecorderState.IDLING) {
                                                                videoRecorder.setState(RecorderState.PENDING_RECORDING);
                                                                videoRecorder.executor.execute(new StartTask(videoRecorder, 0));
                                                            } else if (state == RecorderState.ERROR) {
                                                                videoRecorder.setState(RecorderState.PENDING_RECORDING);
                                                                videoRecorder.executor.execute(new StartTask(videoRecorder, 1));
                                                            } else {
                                                                videoRecorder.setState(RecorderState.PENDING_RECORDING);
                                                            }
                                                            startError = null;
                                                            errorCode = 0;
                                                        } catch (IOException e) {
                                                            startError = e;
                                                            errorCode = 5;
                                                        }
                                                        break;
                                                    case 1:
                                                    case 2:
                                                        // requireNonNull asserts that these two states
                                                        // always carry a pending recording.
                                                        inProgress = Objects.requireNonNull(videoRecorder.pendingRecording);
                                                        startError = null;
                                                        errorCode = 0;
                                                        break;
                                                    case 4:
                                                    case 5:
                                                        inProgress = videoRecorder.activeRecording;
                                                        startError = null;
                                                        errorCode = 0;
                                                        break;
                                                    default:
                                                        inProgress = null;
                                                        startError = null;
                                                        errorCode = 0;
                                                        break;
                                                }
                                            }
                                            // An existing pending or active recording aborts the
                                            // start through AudioSource.fail, and the return skips
                                            // storing a session.
                                            if (inProgress != null) {
                                                AudioSource.fail("A recording is already in progress. Previous recordings must be stopped before a new recording can be started.");
                                                return;
                                            }
                                            RecordingSession recording;
                                            // After a start error, a separate PendingRecord is
                                            // built only to report the failure through
                                            // handleError, and the session's last flag is true.
                                            // The normal path passes false.
                                            if (errorCode != 0) {
                                                Log.e("Recorder", "Recording was started when the Recorder had encountered error " + startError);
                                                PendingRecord failed = new PendingRecord(outputSpec, executor, listener, withAudio, recordingId);
                                                failed.muted.set(false);
                                                videoRecorder.handleError(failed, errorCode, startError);
                                                recording = new RecordingSession(videoRecorder, recordingId, outputSpec, true);
                                            } else {
                                                recording = new RecordingSession(videoRecorder, recordingId, outputSpec, false);
                                            }
                                            // A stored session is what isRecording, switchCamera,
                                            // startRecording and updateWatermark check to treat
                                            // the controller as busy.
                                            recordController.recorder = recording;
                                        }
                                    }
                                } else {
                                    // A view that exists without a controller gets not_ready here
                                    // and returns early.
                                    reply.error("not_ready", "相机预览尚未创建", null);
                                    return;
                                }
                            } else {
                                reply.error("not_ready", "相机预览尚未创建", null);
                            }
                            // Success is sent whenever the view exists, including after busy or
                            // not_ready events, so callers learn of those only from the event
                            // stream.
                            if (cameraPlatformView != null) {
                                reply.success(null);
                                return;
                            }
                            return;
                        case "stopRecording":
                            CameraController stopController;
                            if (cameraPlatformView != null && (stopController = cameraPlatformView.controller) != null) {
                                // false is passed to the controller's stopRecording. With no view
                                // or controller the call does nothing but still succeeds.
                                stopController.stopRecording(false);
                            }
                            reply.success(null);
                            return;
                        case "switchCamera":
                            if (cameraPlatformView != null) {
                                CameraController switchController = cameraPlatformView.controller;
                                if (switchController != null) {
                                    if (switchController.recorder != null) {
                                        switchController.eventSink.sendErrorEvent("busy", "录制中不能切换摄像头");
                                    } else {
                                        int facing = switchController.lensFacing;
                                        // lensFacing is flipped between 1 and 0, and any other
                                        // stored value becomes 1. Rebinding the use cases applies
                                        // the new lens.
                                        switchController.lensFacing = facing == 1 ? 0 : 1;
                                        switchController.bindUseCases();
                                    }
                                }
                            }
                            reply.success(null);
                            return;
                        case "takePhoto":
                            if (cameraPlatformView == null) {
                                reply.error("not_ready", "相机预览尚未创建", null);
                                return;
                            } else {
                                CameraController photoController = cameraPlatformView.controller;
                                // The reply is answered later by PhotoSavedCallback through
                                // ResultCallback mode 0, once the capture finishes.
                                FileCallback photoCallback = (FileCallback) reply;
                                ResultCallback photoResult = new ResultCallback(photoCallback, 0);
                                PhotoCapture imageCapture = photoController.imageCapture;
                                if (imageCapture == null) {
                                    // A missing capture use case is wrapped in a Failure, and its
                                    // exception message is sent as a photo_failed error.
                                    Failure failure = new Failure(new IllegalStateException("相机尚未就绪"));
                                    Throwable cause = Failure.exceptionOrNull(failure);
                                    if (cause == null) {
                                        photoCallback.success(failure);
                                        return;
                                    }
                                    photoCallback.error("photo_failed", cause.getMessage(), null);
                                    return;
                                }
                                // The photo goes to a new SRC_IMG jpg file, and the save callback
                                // runs on the controller's main executor.
                                File photoFile = photoController.createCaptureFile("SRC_IMG", "jpg");
                                imageCapture.capture(new PhotoOutputOptions(photoFile), photoController.mainExecutor, new PhotoSavedCallback(photoResult, photoFile, photoController, 0));
                                return;
                            }
                        case "updateWatermark":
                            Object watermarkArgument = call.arguments;
                            // Arguments that are not a Map are ignored, and the reply still
                            // succeeds.
                            Map watermarkMap = watermarkArgument instanceof Map ? (Map) watermarkArgument : null;
                            if (!(cameraPlatformView == null || watermarkMap == null)) {
                                final CameraController watermarkController = cameraPlatformView.controller;
                                final WatermarkModel updated = WatermarkMapper.fromMap(watermarkMap);
                                // While a recording runs the new watermark is dropped, so the
                                // watermark fixed at start stays in force for that video.
                                if (watermarkController.recorder == null) {
                                    watermarkController.watermark = updated;
                                }
                            }
                            reply.success(null);
                            return;
                        default:
                            break;
                    }
                }
                // Null or unknown camera method names end here.
                reply.notImplemented();
                return;
        }
    }
}
