/*
 * Routes method-channel calls from the host side to native location, media-file and camera code,
 * choosing the group by the kind value fixed at construction. Each group matches the call by its
 * method name, and a null or unmatched name gets notImplemented. Location calls check fine or
 * coarse permission, read the system LocationManager and reply through a ResultDispatcher. Media
 * calls validate their paths and hand the file work to the plugin's executor. Camera calls read
 * and change the CameraController held by the plugin's cameraView, so their effect depends on a
 * preview having been created first, and permission requests park the reply in a pending-callback
 * field of the plugin instead of answering at once.
 */
package app.capture;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import capture.PhotoCapture;

import app.camera3.ActivityFinder;
import support.WatermarkMapper;
import app.camera3.Preconditions;
import app.camera3.PermissionChecker;
import android.util.Log;

import app.audio.AudioSource;
import app.permissions.PermissionRequester;
import app.results.Failure;
import appcontext.ContextUnwrapper;
import callbacks.FileCallback;
import capture.PhotoOutputOptions;
import channel.ExternalResult;
import channel.MethodChannelHandler;
import channel.MethodResult;
import config.CameraControl;
import config.CameraControlImpl;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import provider.Camera;
import recorder.EncoderProfileHolder;
import recorder.OutputFile;
import recorder.OutputSpec;
import recorder.PendingRecord;
import recorder.RecorderContext;
import recorder.RecorderProvider;
import recorder.RecorderState;
import recorder.RecordingSession;
import recorder.StartTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Holds one WatchdogPlugin and a kind; onMethodCall reads and writes that plugin's fields, so
 * dispatchers built on the same plugin share its context, executor, camera view and pending
 * callbacks.
 */
public final class PluginCallDispatcher implements MethodChannelHandler {
    /**
     * The plugin whose context, executor, cameraView and pending-callback fields the three call
     * groups use.
     */
    public final WatchdogPlugin plugin;
    /**
     * Selects the call group: 0 handles location calls, 1 media-file calls, and any other value
     * camera calls.
     */
    public final int kind;

    /**
     * Every reply goes through result cast to FileCallback, so the MethodResult passed in must be
     * a FileCallback or the first reply throws ClassCastException.
     */
    @Override
    public final void onMethodCall(ExternalResult call, MethodResult result) {
        switch (this.kind) {
            case 0: {
                WatchdogPlugin watchdogPlugin = this.plugin;
                String method = call.method;
                Context context = watchdogPlugin.context;
                // The case labels are String.hashCode values of the method names; a hash match is
                // confirmed with equals, and a different name with the same hash falls to break
                // and then notImplemented. A null method maps to -1, matches no label and also
                // ends in notImplemented.
                switch (method != null ? method.hashCode() : -1) {
                    case -821636766:
                        if (method.equals("openLocationSettings")) {
                            // Settings are opened from an Activity found through the plugin
                            // context; without one the call fails with no_activity and nothing is
                            // started.
                            Activity activity = ActivityFinder.findActivity(context);
                            if (activity == null) {
                                ((FileCallback) result).error("no_activity", "\u65e0\u6cd5\u83b7\u53d6 Activity", null);
                                return;
                            }
                            try {
                                // Any exception from startActivity, for example when no activity
                                // handles the settings action, becomes
                                // open_location_settings_failed, with the exception message
                                // replacing the default text when it is non-null.
                                activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                                ((FileCallback) result).success(null);
                                return;
                            } catch (Exception exception) {
                                String errorMessage = "\u65e0\u6cd5\u6253\u5f00\u5b9a\u4f4d\u8bbe\u7f6e";
                                String message = exception.getMessage();
                                if (message != null) {
                                    errorMessage = message;
                                }
                                ((FileCallback) result).error("open_location_settings_failed", errorMessage, null);
                                return;
                            }
                        }
                        break;
                    case -316023509:
                        if (method.equals("getLocation")) {
                            // With neither fine nor coarse location granted the reply is success
                            // with null rather than an error, so the caller sees the same value as
                            // for having no fix at all.
                            if (PermissionChecker.checkPermission(context, "android.permission.ACCESS_FINE_LOCATION") != 0 && PermissionChecker.checkPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
                                ((FileCallback) result).success(null);
                                return;
                            }
                            Object arguments = call.arguments;
                            Map argumentMap = arguments instanceof Map ? (Map) arguments : null;
                            Object timeoutValue = argumentMap != null ? argumentMap.get("timeoutMs") : null;
                            Number number = timeoutValue instanceof Number ? (Number) timeoutValue : null;
                            // timeoutMs is taken from the argument map only when it is a Number; a
                            // missing key, another type or non-map arguments give 8000. A double
                            // 2500.7 becomes 2500 through longValue.
                            long timeoutMs = number != null ? number.longValue() : 8000L;
                            // From here on every outcome is sent through this dispatcher, built
                            // with mode 1, instead of directly on result.
                            ResultDispatcher locationCallback = new ResultDispatcher((FileCallback) result, 1);
                            if (PermissionChecker.checkPermission(context, "android.permission.ACCESS_FINE_LOCATION") != 0 && PermissionChecker.checkPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
                                locationCallback.invoke(null);
                                return;
                            }
                            // A missing location system service also ends with a null reply,
                            // before any cached fix is read.
                            Object systemService = context.getSystemService("location");
                            LocationManager locationManager = systemService instanceof LocationManager ? (LocationManager) systemService : null;
                            if (locationManager == null) {
                                locationCallback.invoke(null);
                                return;
                            }
                            // Newest last known fix of all providers, used when no fresh fix arrives
                            Location lastKnown = null;
                            // Each of gps, network and passive is asked for its cached fix, and a
                            // provider that throws counts as having none. Example: a gps fix with
                            // time 1000 and a network fix with time 2000 keep the network fix,
                            // because only a strictly newer getTime replaces the current pick.
                            for (String provider : new String[]{"gps", "network", "passive"}) {
                                Location candidate;
                                try {
                                    candidate = locationManager.getLastKnownLocation(provider);
                                } catch (Throwable e) {
                                    candidate = null;
                                }
                                if (candidate != null && (lastKnown == null || lastKnown.getTime() < candidate.getTime())) {
                                    lastKnown = candidate;
                                }
                            }
                            // The handler is bound to the main looper, the same looper the updates
                            // are requested on below, so the timeout task and the listener
                            // callbacks run on one thread.
                            Handler handler = new Handler(Looper.getMainLooper());
                            // One-element array so the resolver can share a mutable flag; it is
                            // created before the resolver and passed in with the handler.
                            boolean[] finished = {false};
                            // The listener needs the resolver and the resolver needs the listener, so
                            // the resolver gets this holder first and element is filled in right after.
                            // Code that runs before that assignment would see no listener.
                            Ref.ObjectRef listenerRef = new Ref.ObjectRef();
                            LocationResolver locationResolver = new LocationResolver(finished, handler, lastKnown, locationCallback, locationManager, listenerRef);
                            listenerRef.element = new LocationUpdateListener(locationResolver);
                            ArrayList<String> enabledProviders = new ArrayList<>();
                            // Only gps and network are candidates for live updates; passive is
                            // used above for cached fixes only. A provider whose isProviderEnabled
                            // throws is treated as disabled.
                            for (String provider : new String[]{"gps", "network"}) {
                                boolean enabled;
                                try {
                                    enabled = locationManager.isProviderEnabled(provider);
                                } catch (Throwable e) {
                                    enabled = false;
                                }
                                if (enabled) {
                                    enabledProviders.add(provider);
                                }
                            }
                            // With no enabled provider the cached fix, converted by
                            // LocationUtils.toMap, or null is sent at once, and no listener is
                            // registered and no timeout is posted.
                            if (enabledProviders.isEmpty()) {
                                locationCallback.invoke(lastKnown != null ? LocationUtils.toMap(lastKnown) : null);
                                return;
                            }
                            // A provider that refuses the listener (gps with only coarse
                            // permission) is skipped; with none registered the reply is the
                            // cached fix.
                            int registered = 0;
                            for (String provider : enabledProviders) {
                                try {
                                    // Zero minimum time and zero minimum distance ask for every
                                    // update the provider produces; all registrations share the
                                    // single listener held in listenerRef.
                                    locationManager.requestLocationUpdates(provider, 0L, 0.0F, (LocationListener) listenerRef.element, Looper.getMainLooper());
                                    registered++;
                                } catch (Throwable e) {
                                }
                            }
                            if (registered == 0) {
                                locationCallback.invoke(lastKnown != null ? LocationUtils.toMap(lastKnown) : null);
                                return;
                            }
                            // The timeout is posted only after at least one registration
                            // succeeded; LocationTask receives the resolver, which holds the
                            // handler, listener holder, manager, cached fix and finished flag.
                            handler.postDelayed(new LocationTask(locationResolver, 0), timeoutMs);
                            return;
                        }
                        break;
                    case 171850761:
                        if (method.equals("hasPermission")) {
                            ((FileCallback) result).success(Boolean.valueOf(PermissionChecker.checkPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0 || PermissionChecker.checkPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == 0));
                            return;
                        }
                        break;
                    case 646862540:
                        if (method.equals("serviceEnabled")) {
                            ((FileCallback) result).success(LocationUtils.isLocationServiceEnabled(context));
                            return;
                        }
                        break;
                    case 746581438:
                        if (method.equals("requestPermission")) {
                            // An Activity is needed first; after that, an already granted fine or
                            // coarse permission replies true without showing any dialog.
                            Activity activity = ActivityFinder.findActivity(context);
                            if (activity == null) {
                                ((FileCallback) result).error("no_activity", "\u65e0\u6cd5\u83b7\u53d6 Activity", null);
                                return;
                            } else if (PermissionChecker.checkPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0 || PermissionChecker.checkPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
                                ((FileCallback) result).success(Boolean.TRUE);
                                return;
                            } else {
                                // The reply is not answered here; it is stored in
                                // pendingLocationCallback, and a second request before that stored
                                // reply is used overwrites it.
                                watchdogPlugin.pendingLocationCallback = (FileCallback) result;
                                PermissionRequester.requestPermissions(activity, WatchdogPlugin.locationPermissions, 4713);
                                return;
                            }
                        }
                        break;
                }
                ((FileCallback) result).notImplemented();
                return;
            }
            case 1: {
                WatchdogPlugin watchdogPlugin = this.plugin;
                // File work for this group runs on the plugin's executor, so onMethodCall returns
                // before that work finishes.
                Executor executor = watchdogPlugin.executor;
                String method = call.method;
                // A null method skips the switch and falls to notImplemented at the end of this
                // group.
                if (method != null) {
                    switch (method) {
                        case "savePairToGallery": {
                            String watermarkedPath = (String) call.argument("watermarkedPath");
                            String sourcePath = (String) call.argument("sourcePath");
                            // Both paths must be non-null and pass the StringsKt.isBlank check. One failing
                            // check rejects the whole pair.
                            if (watermarkedPath == null || StringsKt.isBlank(watermarkedPath) || sourcePath == null || StringsKt.isBlank(sourcePath)) {
                                ((FileCallback) result).error("invalid_path", "\u7f3a\u5c11\u5e26\u6c34\u5370\u7248\u6216\u65e0\u6c34\u5370\u7248\u8def\u5f84", null);
                                return;
                            }
                            // Existence is checked with isFile, so a directory path gets not_found
                            // like a missing file. The watermarked file is checked first, so when
                            // both are missing only that error is reported.
                            File watermarkedFile = new File(watermarkedPath);
                            File sourceFile = new File(sourcePath);
                            if (!watermarkedFile.isFile()) {
                                ((FileCallback) result).error("not_found", "\u5e26\u6c34\u5370\u6587\u4ef6\u4e0d\u5b58\u5728", null);
                                return;
                            }
                            if (!sourceFile.isFile()) {
                                ((FileCallback) result).error("not_found", "\u65e0\u6c34\u5370\u6bcd\u7248\u4e0d\u5b58\u5728", null);
                                return;
                            }
                            FileCallback reply = (FileCallback) result;
                            // requestStoragePermission receives a WatermarkTask built from the
                            // same files and reply; when it returns false the method ends here,
                            // and when it returns true the copy is queued directly.
                            if (!watchdogPlugin.requestStoragePermission(reply, new WatermarkTask(watchdogPlugin, watermarkedFile, sourceFile, reply, 0))) {
                                return;
                            }
                            // The CallbackTask gets the same two files and reply as the
                            // WatermarkTask given to the permission gate, so both paths work on
                            // the same pair.
                            executor.execute(new CallbackTask(watchdogPlugin, watermarkedFile, sourceFile, reply, 0));
                            return;
                        }
                        case "extractFrames": {
                            String videoPath = (String) call.argument("path");
                            Integer countArgument = (Integer) call.argument("count");
                            // count defaults to 3 when absent; it is passed on unchecked, so a
                            // zero or negative count reaches MultiTaskRunnable as given.
                            int count = countArgument != null ? countArgument.intValue() : 3;
                            if (videoPath == null || StringsKt.isBlank(videoPath)) {
                                ((FileCallback) result).error("invalid_path", "\u7f3a\u5c11\u89c6\u9891\u8def\u5f84", null);
                                return;
                            } else {
                                // MultiTaskRunnable in mode 1 gets the path as a string; whether
                                // the video exists is not checked before queuing.
                                executor.execute(new MultiTaskRunnable(videoPath, count, watchdogPlugin, (FileCallback) result, 1));
                                return;
                            }
                        }
                        case "saveToGallery": {
                            String path = (String) call.argument("path");
                            if (path == null || StringsKt.isBlank(path)) {
                                ((FileCallback) result).error("invalid_path", "\u7f3a\u5c11\u6587\u4ef6\u8def\u5f84", null);
                                return;
                            }
                            File file = new File(path);
                            if (!file.isFile()) {
                                ((FileCallback) result).error("not_found", "\u6587\u4ef6\u4e0d\u5b58\u5728", null);
                                return;
                            }
                            FileCallback reply = (FileCallback) result;
                            // Same permission gate as savePairToGallery, with a DeferredTask
                            // handed to the gate and ExportTask in mode 1 queued directly when the
                            // gate returns true.
                            if (!watchdogPlugin.requestStoragePermission(reply, new DeferredTask(watchdogPlugin, file, reply, 0))) {
                                return;
                            }
                            executor.execute(new ExportTask(watchdogPlugin, file, reply, 1));
                            return;
                        }
                        case "extractAudioWav": {
                            String videoPath = (String) call.argument("path");
                            if (videoPath == null || StringsKt.isBlank(videoPath)) {
                                ((FileCallback) result).error("invalid_path", "\u7f3a\u5c11\u89c6\u9891\u8def\u5f84", null);
                                return;
                            } else {
                                // ExportTask is reused in mode 2 with the raw path string; unlike
                                // saveToGallery, the video's existence is not checked here.
                                executor.execute(new ExportTask(videoPath, watchdogPlugin, (FileCallback) result, 2));
                                return;
                            }
                        }
                        case "renderWatermarkedCopy": {
                            String sourcePath = (String) call.argument("path");
                            String taskId = (String) call.argument("taskId");
                            Map watermarkArguments = (Map) call.argument("watermark");
                            // Path, taskId and the watermark map are all required; any one failing
                            // gives a single invalid_argument error.
                            if (sourcePath == null || StringsKt.isBlank(sourcePath) || taskId == null || StringsKt.isBlank(taskId) || watermarkArguments == null) {
                                ((FileCallback) result).error("invalid_argument", "\u7f3a\u5c11\u6bcd\u7248\u8def\u5f84\u6216\u6c34\u5370\u53c2\u6570", null);
                                return;
                            }
                            File sourceFile = new File(sourcePath);
                            if (!sourceFile.isFile()) {
                                ((FileCallback) result).error("not_found", "\u62cd\u6444\u6bcd\u7248\u4e0d\u5b58\u5728", null);
                                return;
                            }
                            // The watermark map is turned into a WatermarkModel on the calling
                            // thread before the task is queued, so an exception from the mapping
                            // comes out of onMethodCall itself.
                            WatermarkModel watermark = WatermarkMapper.fromMap(watermarkArguments);
                            FileCallback reply = (FileCallback) result;
                            // FileWriteTask receives the source file, the mapped watermark,
                            // taskId, plugin and reply; nothing is sent on this path before
                            // returning.
                            executor.execute(new FileWriteTask(sourceFile, watermark, taskId, watchdogPlugin, reply));
                            return;
                        }
                        case "openWithSystem": {
                            String path = (String) call.argument("path");
                            if (path == null || StringsKt.isBlank(path)) {
                                ((FileCallback) result).error("invalid_path", "\u7f3a\u5c11\u6587\u4ef6\u8def\u5f84", null);
                                return;
                            }
                            Context context = watchdogPlugin.context;
                            File file = new File(path);
                            if (!file.isFile()) {
                                ((FileCallback) result).error("not_found", "\u6587\u4ef6\u4e0d\u5b58\u5728", null);
                                return;
                            }
                            try {
                                // The content URI comes from the provider authority formed by the
                                // package name plus ".ota_update_provider"; a file outside that
                                // provider's configured paths makes getUriForFile throw
                                // IllegalArgumentException, which the catch turns into
                                // open_failed.
                                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".ota_update_provider", file);
                                String extension = FilesKt.getExtension(file);
                                Locale locale = Locale.ROOT;
                                String lowerCase = extension.toLowerCase(locale);
                                String mimeType;
                                switch (lowerCase) {
                                    case "jpg":
                                        mimeType = "image/jpeg";
                                        break;
                                    case "mp4":
                                        mimeType = "video/mp4";
                                        break;
                                    case "wav":
                                        mimeType = "audio/wav";
                                        break;
                                    case "jpeg":
                                        mimeType = "image/jpeg";
                                        break;
                                    default:
                                        mimeType = "*/*";
                                        break;
                                }
                                Intent intent = new Intent("android.intent.action.VIEW");
                                intent.setDataAndType(uri, mimeType);
                                intent.setClipData(ClipData.newRawUri("watchdog-media", uri));
                                intent.addFlags(268435457);
                                // The plugin context starts the viewer, not an Activity; any
                                // exception here, such as no app for the MIME type, gives
                                // open_failed with the exception message when it has one.
                                context.startActivity(intent);
                                ((FileCallback) result).success(null);
                                return;
                            } catch (Exception exception) {
                                String errorMessage = "\u65e0\u6cd5\u6253\u5f00\u6587\u4ef6";
                                String message = exception.getMessage();
                                if (message != null) {
                                    errorMessage = message;
                                }
                                ((FileCallback) result).error("open_failed", errorMessage, null);
                                return;
                            }
                        }
                    }
                }
                ((FileCallback) result).notImplemented();
                return;
            }
            default: {
                WatchdogPlugin watchdogPlugin = this.plugin;
                // cameraView is null when no preview exists; calls that need the controller check
                // it first and then either reply success without effect or reply not_ready,
                // depending on the call.
                CameraPreviewHolder cameraPreviewHolder = watchdogPlugin.cameraView;
                String method = call.method;
                if (method != null) {
                    switch (method) {
                        case "permissionState": {
                            ((FileCallback) result).success(watchdogPlugin.getPermissionStatuses());
                            return;
                        }
                        case "stopRecording": {
                            CameraController cameraController;
                            if (cameraPreviewHolder != null && (cameraController = cameraPreviewHolder.controller) != null) {
                                // With no holder or controller there is nothing to stop and the
                                // call still replies success.
                                cameraController.stopRecording(false);
                            }
                            ((FileCallback) result).success(null);
                            return;
                        }
                        case "hasCameraPermission": {
                            ((FileCallback) result).success(Boolean.valueOf(PermissionChecker.checkPermission(watchdogPlugin.context, "android.permission.CAMERA") == 0));
                            return;
                        }
                        case "startRecording": {
                            if (cameraPreviewHolder != null) {
                                CameraController cameraController = cameraPreviewHolder.controller;
                                if (cameraController != null) {
                                    // A second start while a session is stored is reported as busy
                                    // through the controller's event channel, while the
                                    // method-channel reply is still success, so callers learn of
                                    // this refusal only from the events.
                                    if (cameraController.recording != null) {
                                        cameraController.events.sendErrorEvent("busy", "\u5df2\u5728\u5f55\u5236\u4e2d");
                                        ((FileCallback) result).success(null);
                                        return;
                                    }
                                    RecorderProvider videoCapture = cameraController.videoCapture;
                                    if (videoCapture == null) {
                                        // A missing video capture use case is likewise reported
                                        // only as a not_ready event, with a success reply.
                                        cameraController.events.sendErrorEvent("not_ready", "\u76f8\u673a\u5c1a\u672a\u5c31\u7eea");
                                        ((FileCallback) result).success(null);
                                        return;
                                    }
                                    // Stamp the watermark with the recording start time
                                    WatermarkModel watermarkModel = cameraController.watermark;
                                    long currentTimeMillis = System.currentTimeMillis();
                                    String targetName = watermarkModel.targetName;
                                    String cameraName = watermarkModel.cameraName;
                                    String aperture = watermarkModel.aperture;
                                    String shutterSpeed = watermarkModel.shutterSpeed;
                                    String iso = watermarkModel.iso;
                                    Double evStep = watermarkModel.evStep;
                                    Double zoomRatio = watermarkModel.zoomRatio;
                                    boolean showId = watermarkModel.showId;
                                    boolean showTime = watermarkModel.showTime;
                                    boolean showGps = watermarkModel.showGps;
                                    boolean showColorVisionBadge = watermarkModel.showColorVisionBadge;
                                    boolean showCvdFrame = watermarkModel.showCvdFrame;
                                    // Every field of the old model is copied into a new instance
                                    // with only the timestamp replaced; a field added to
                                    // WatermarkModel must also be passed here or its value is lost
                                    // on each start.
                                    cameraController.watermark = new WatermarkModel(targetName, cameraName, aperture, shutterSpeed, iso, evStep, zoomRatio, currentTimeMillis, showId, showTime, showGps, showColorVisionBadge, showCvdFrame);
                                    // The output file is chosen with the SRC_VID prefix and mp4
                                    // extension before the recorder is touched, so it is picked
                                    // even when the start fails later.
                                    File videoFile = cameraController.createOutputFile("SRC_VID", "mp4");
                                    OutputSpec fileOutputOptions = new OutputSpec(new OutputFile(0L, 0L, videoFile));
                                    RecorderContext recorder = (RecorderContext) videoCapture.output();
                                    Context controllerContext = cameraController.context;
                                    // These getClass calls, like the later ones, only force a
                                    // NullPointerException when the value is null; their results
                                    // are unused.
                                    controllerContext.getClass();
                                    Context appContext = ContextUnwrapper.unwrap(controllerContext);
                                    appContext.getClass();
                                    boolean withAudio;
                                    // Audio is recorded only when the controller context holds
                                    // RECORD_AUDIO; the unwrapped context is checked again and a
                                    // -1 result there throws SecurityException. Without the
                                    // permission the recording is video-only.
                                    if (PermissionChecker.checkPermission(cameraController.context, "android.permission.RECORD_AUDIO") == 0) {
                                        if (PermissionChecker.checkPermission(appContext, "android.permission.RECORD_AUDIO") == -1) {
                                            throw new SecurityException("Attempted to enable audio for recording but application does not have RECORD_AUDIO permission granted.");
                                        }
                                        ((EncoderProfileHolder) RecorderContext.currentValue(recorder.profileHandle)).audioSpec.getClass();
                                        withAudio = true;
                                    } else {
                                        withAudio = false;
                                    }
                                    Executor recordingExecutor = cameraController.executor;
                                    // RecordingCallback in mode 0 gets the controller and the
                                    // file, and is handed to the recorder with the controller's
                                    // executor.
                                    RecordingCallback recordingCallback = new RecordingCallback(0, cameraController, videoFile);
                                    recordingExecutor.getClass();
                                    long recordingId;
                                    int errorCode;
                                    IOException startError;
                                    PendingRecord activeRecording;
                                    // The id increment and the state decision both happen under
                                    // recorder.lock, so two starts cannot take the same id or both
                                    // act on one state; the id advances even when the start later
                                    // fails.
                                    synchronized (recorder.lock) {
                                        recordingId = recorder.lastRecordingId + 1L;
                                        recorder.lastRecordingId = recordingId;
                                        // The branch depends on RecorderState ordinals, so
                                        // reordering that enum changes which group each state
                                        // falls into. States 0, 3, 6, 7 and 8 may create a new
                                        // pending recording, 1 and 2 report the pending one, and 4
                                        // and 5 the active one.
                                        switch (recorder.state.ordinal()) {
                                            case 0:
                                            case 3:
                                            case 6:
                                            case 7:
                                            case 8: {
                                                RecorderState state = recorder.state;
                                                if (state == RecorderState.IDLING) {
                                                    // In IDLING neither a pending nor an active
                                                    // recording may exist; Preconditions.checkState
                                                    // fails otherwise.
                                                    Preconditions.checkState("Expected recorder to be idle but a recording is either pending or in progress.", recorder.activeRecording == null && recorder.pendingRecording == null);
                                                }
                                                // errorCode starts at 5 so that an IOException from
                                                // initialize leaves a nonzero code for the error
                                                // path below; success resets it to 0.
                                                errorCode = 5;
                                                activeRecording = null;
                                                try {
                                                    PendingRecord pendingRecording = new PendingRecord(fileOutputOptions, recordingExecutor, recordingCallback, withAudio, recordingId);
                                                    pendingRecording.muted.set(false);
                                                    // When initialize throws IOException,
                                                    // pendingRecording is never assigned and the state
                                                    // is unchanged, and the catch only records the
                                                    // exception.
                                                    pendingRecording.initialize(appContext, recorder.recordingConfig);
                                                    recorder.pendingRecording = pendingRecording;
                                                    RecorderState currentState = recorder.state;
                                                    // From IDLING or ERROR the state moves to
                                                    // PENDING_RECORDING and a StartTask, in mode 0 or 1
                                                    // respectively, is queued on the recorder's
                                                    // executor; the other states of this group only have
                                                    // the state set.
                                                    if (currentState == RecorderState.IDLING) {
                                                        recorder.setState(RecorderState.PENDING_RECORDING);
                                                        recorder.executor.execute(new StartTask(recorder, 0));
                                                    } else if (currentState == RecorderState.ERROR) {
                                                        recorder.setState(RecorderState.PENDING_RECORDING);
                                                        recorder.executor.execute(new StartTask(recorder, 1));
                                                    } else {
                                                        recorder.setState(RecorderState.PENDING_RECORDING);
                                                    }
                                                    activeRecording = null;
                                                    startError = null;
                                                    errorCode = 0;
                                                    break;
                                                } catch (IOException e) {
                                                    startError = e;
                                                    break;
                                                }
                                            }
                                            case 1:
                                            case 2: {
                                                // A pending recording in states 1 or 2 makes the
                                                // start a duplicate; getClass throws if that field
                                                // is null here.
                                                activeRecording = recorder.pendingRecording;
                                                activeRecording.getClass();
                                                startError = null;
                                                errorCode = 0;
                                                break;
                                            }
                                            case 4:
                                            case 5:
                                                // In states 4 and 5 only a non-null active recording
                                                // blocks the start; when it is null, the code goes
                                                // on to a session with no PendingRecord created.
                                                activeRecording = recorder.activeRecording;
                                                startError = null;
                                                errorCode = 0;
                                                break;
                                            // Any ordinal past 8 takes the same path: no pending
                                            // record, no error, and a session is still created
                                            // below.
                                            default:
                                                activeRecording = null;
                                                startError = null;
                                                errorCode = 0;
                                                break;
                                        }
                                    }
                                    // With a pending or active recording, AudioSource.fail is
                                    // called and the method returns here, before any session is
                                    // stored.
                                    if (activeRecording != null) {
                                        AudioSource.fail("A recording is already in progress. Previous recordings must be stopped before a new recording can be started.");
                                        return;
                                    }
                                    RecordingSession recording;
                                    // Example: initialize throws, errorCode stays 5, so a new
                                    // PendingRecord with the same id is passed to handleError with
                                    // code 5 and the exception, and the session is built with
                                    // true.
                                    if (errorCode != 0) {
                                        Log.e("Recorder", "Recording was started when the Recorder had encountered error " + startError);
                                        PendingRecord failedRecording = new PendingRecord(fileOutputOptions, recordingExecutor, recordingCallback, withAudio, recordingId);
                                        failedRecording.muted.set(false);
                                        recorder.handleError(failedRecording, errorCode, startError);
                                        recording = new RecordingSession(recorder, recordingId, fileOutputOptions, true);
                                    } else {
                                        recording = new RecordingSession(recorder, recordingId, fileOutputOptions, false);
                                    }
                                    // The session is stored for both outcomes; isRecording,
                                    // switchCamera, updateWatermark and a later startRecording all
                                    // test this field.
                                    cameraController.recording = recording;
                                } else {
                                    ((FileCallback) result).error("not_ready", "\u76f8\u673a\u9884\u89c8\u5c1a\u672a\u521b\u5efa", null);
                                    return;
                                }
                            } else {
                                ((FileCallback) result).error("not_ready", "\u76f8\u673a\u9884\u89c8\u5c1a\u672a\u521b\u5efa", null);
                            }
                            // When the holder or its controller is null, the not_ready error
                            // above is the only reply.
                            if (cameraPreviewHolder != null) {
                                ((FileCallback) result).success(null);
                                return;
                            }
                            return;
                        }
                        case "isRecording": {
                            boolean isRecording = false;
                            CameraController cameraController;
                            // True only when a controller exists and holds a session; a missing
                            // holder or controller reports false.
                            if (cameraPreviewHolder != null && (cameraController = cameraPreviewHolder.controller) != null) {
                                isRecording = cameraController.recording != null;
                            }
                            ((FileCallback) result).success(Boolean.valueOf(isRecording));
                            return;
                        }
                        case "switchCamera": {
                            if (cameraPreviewHolder != null) {
                                CameraController cameraController = cameraPreviewHolder.controller;
                                if (cameraController != null) {
                                    if (cameraController.recording != null) {
                                        // Switching is refused while a session is stored; the
                                        // refusal goes out as a busy event and the reply is still
                                        // success.
                                        cameraController.events.sendErrorEvent("busy", "\u5f55\u5236\u4e2d\u4e0d\u80fd\u5207\u6362\u6444\u50cf\u5934");
                                    } else {
                                        // lensFacing 1 becomes 0 and any other value becomes 1, so
                                        // 0 becomes 1; bindCamera then rebinds with the new
                                        // facing.
                                        cameraController.lensFacing = cameraController.lensFacing == 1 ? 0 : 1;
                                        cameraController.bindCamera();
                                    }
                                }
                            }
                            ((FileCallback) result).success(null);
                            return;
                        }
                        case "updateWatermark": {
                            Object arguments = call.arguments;
                            // Non-map arguments or a missing holder leave the watermark unchanged
                            // and still reply success.
                            Map argumentMap = arguments instanceof Map ? (Map) arguments : null;
                            if (cameraPreviewHolder != null && argumentMap != null) {
                                CameraController cameraController = cameraPreviewHolder.controller;
                                WatermarkModel watermark = WatermarkMapper.fromMap(argumentMap);
                                // While a session exists the new watermark is discarded, so the
                                // model stamped at start stays for the whole recording.
                                if (cameraController.recording == null) {
                                    cameraController.watermark = watermark;
                                }
                            }
                            ((FileCallback) result).success(null);
                            return;
                        }
                        case "setMaxDuration": {
                            // maxDurationMs is read as any Number and truncated with longValue; a
                            // missing value leaves the current limit untouched.
                            Number maxDurationArgument = (Number) call.argument("maxDurationMs");
                            Long requestedDuration = maxDurationArgument != null ? Long.valueOf(maxDurationArgument.longValue()) : null;
                            if (cameraPreviewHolder != null) {
                                if (requestedDuration != null) {
                                    CameraController cameraController = cameraPreviewHolder.controller;
                                    long longValue = requestedDuration.longValue();
                                    cameraController.getClass();
                                    // Clamp to the 5 s .. 5 min range
                                    long atLeastMinimum = longValue >= 5000 ? longValue : 5000L;
                                    long maxDuration = 300000;
                                    // Values up to 300000 keep the lower-bounded value and larger
                                    // ones take 300000. Example: 2000 becomes 5000, 60000 stays
                                    // 60000 and 400000 becomes 300000.
                                    if (longValue <= maxDuration) {
                                        maxDuration = atLeastMinimum;
                                    }
                                    // Only the controller field changes; the call replies success
                                    // even without a holder or a duration.
                                    cameraController.maxDurationMs = maxDuration;
                                }
                            }
                            ((FileCallback) result).success(null);
                            return;
                        }
                        case "takePhoto": {
                            if (cameraPreviewHolder == null) {
                                ((FileCallback) result).error("not_ready", "\u76f8\u673a\u9884\u89c8\u5c1a\u672a\u521b\u5efa", null);
                                return;
                            }
                            CameraController cameraController = cameraPreviewHolder.controller;
                            FileCallback reply = (FileCallback) result;
                            // On the capture path nothing is sent before returning; this
                            // dispatcher, in mode 0, is handed to PendingPhoto with the file and
                            // controller.
                            ResultDispatcher photoCallback = new ResultDispatcher(reply, 0);
                            cameraController.getClass();
                            PhotoCapture imageCapture = cameraController.imageCapture;
                            // Without an ImageCapture the not-ready exception is wrapped in a
                            // Failure; when exceptionOrNull yields a throwable it is sent as
                            // photo_failed with its message, otherwise the Failure itself is sent
                            // as success.
                            if (imageCapture == null) {
                                IllegalStateException notReady = new IllegalStateException("\u76f8\u673a\u5c1a\u672a\u5c31\u7eea");
                                Failure failure = new Failure(notReady);
                                Throwable failureCause = Failure.exceptionOrNull(failure);
                                if (failureCause == null) {
                                    reply.success(failure);
                                    return;
                                }
                                reply.error("photo_failed", failureCause.getMessage(), null);
                                return;
                            }
                            // The photo file gets the SRC_IMG prefix and jpg extension, and
                            // capture is given the controller's executor for its callback.
                            File photoFile = cameraController.createOutputFile("SRC_IMG", "jpg");
                            imageCapture.capture(new PhotoOutputOptions(photoFile), cameraController.executor, new PendingPhoto(photoCallback, photoFile, cameraController, 0));
                            return;
                        }
                        case "requestPermissions": {
                            Context context = watchdogPlugin.context;
                            Activity activity = ActivityFinder.findActivity(context);
                            if (activity == null) {
                                ((FileCallback) result).error("no_activity", "\u65e0\u6cd5\u83b7\u53d6 Activity", null);
                                return;
                            }
                            // Only the first four entries of cameraPermissions are checked, so the
                            // array must hold at least four; each one not granted is collected.
                            String[] capturePermissions = WatchdogPlugin.cameraPermissions;
                            ArrayList missingPermissions = new ArrayList();
                            for (int index = 0; index < 4; index++) {
                                String permission = capturePermissions[index];
                                if (PermissionChecker.checkPermission(context, permission) != 0) {
                                    missingPermissions.add(permission);
                                }
                            }
                            // With all four granted the status map is sent at once; otherwise only
                            // the missing ones are requested and the reply is parked in
                            // pendingCameraCallback, where a later request before it is used
                            // overwrites it.
                            if (missingPermissions.isEmpty()) {
                                ((FileCallback) result).success(watchdogPlugin.getPermissionStatuses());
                                return;
                            } else {
                                watchdogPlugin.pendingCameraCallback = (FileCallback) result;
                                PermissionRequester.requestPermissions(activity, (String[]) missingPermissions.toArray(new String[0]), 4711);
                                return;
                            }
                        }
                        case "setTorch": {
                            Boolean torchArgument = (Boolean) call.argument("on");
                            // A missing or null on argument turns the torch off.
                            boolean torchOn = torchArgument != null ? torchArgument.booleanValue() : false;
                            if (cameraPreviewHolder != null) {
                                CameraController cameraController = cameraPreviewHolder.controller;
                                if (cameraController != null) {
                                    // The flag is stored on the controller even when no camera is
                                    // bound yet; enableTorch is called only when both the camera
                                    // and its CameraControl exist, and the cast requires that
                                    // control to be a CameraControlImpl.
                                    cameraController.torchEnabled = torchOn;
                                    Camera camera = cameraController.camera;
                                    if (camera != null) {
                                        CameraControl cameraControl = camera.getCameraControl();
                                        if (cameraControl != null) {
                                            ((CameraControlImpl) cameraControl).enableTorch(torchOn);
                                        }
                                    }
                                }
                            }
                            ((FileCallback) result).success(null);
                            return;
                        }
                    }
                }
                ((FileCallback) result).notImplemented();
                return;
            }
        }
    }

    /**
     * Neither argument is checked; any kind other than 0 or 1 selects the camera group.
     */
    public PluginCallDispatcher(WatchdogPlugin watchdogPlugin, int kind) {
        this.kind = kind;
        this.plugin = watchdogPlugin;
    }
}
