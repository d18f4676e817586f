/*
 * Builds the camera preview view for a Flutter platform view, finds the LifecycleOwner behind the
 * given Context and copies the creation parameters (capture orientation, watermark, maximum
 * recording length) into a new CameraController. Start-up registers layout and display listeners
 * on the controller and asks CameraProvider for its instance, then continues through a
 * CameraTaskRunner on the controller's main executor. dispose takes this apart: it marks the
 * controller released, cancels pending main-thread work, removes the listeners, closes any
 * recording and unbinds the use cases that were bound. The started and released flags on the
 * controller keep start-up from running twice or after disposal.
 */
package app.camera2;

import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.display.DisplayManager;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import app.camera.CameraDispatcher;
import app.camera.EventChannelSink;
import app.audio.AudioSource;

import async.ListenableFuture;

import kotlin.collections.CollectionsKt;

import provider.CameraProvider;

import recorder.RecordingSession;

import support.WatermarkMapper;

import usecase.UseCase;

import view.CameraPreviewView;

import io.flutter.plugin.platform.PlatformView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 平台视图：创建相机预览视图，解析创建参数，并启动 {@link CameraController} 的绑定流程。
 */
public final class CameraPlatformView implements PlatformView {

    /**
     * The view that getView returns; the controller renders into it and listens to its layout
     * changes.
     */
    public final CameraPreviewView preview;
    public final CameraController controller;
    /**
     * Channel for events sent to the Flutter side; ResultConsumer reaches it through the
     * CameraDispatcher, which is built with this instance as its target.
     */
    public final EventChannelSink eventSink;

    public CameraPlatformView(@NonNull Context context, @Nullable Map<String, Object> params, @NonNull EventChannelSink eventSink) {
        this.eventSink = eventSink;
        preview = new CameraPreviewView(context);
        preview.setScaleType(CameraPreviewView.ScaleType.FIT_CENTER);
        preview.setImplementationMode(CameraPreviewView.ImplementationMode.COMPATIBLE);

        // 沿 ContextWrapper 链向下查找 LifecycleOwner。
        Context ctx = context;
        LifecycleOwner lifecycleOwner;
        // The loop stops at the first context that is a LifecycleOwner, or at the first one that
        // is not a ContextWrapper; an activity inside one wrapper is found after a single
        // getBaseContext step.
        while (true) {
            if (ctx instanceof LifecycleOwner) {
                lifecycleOwner = (LifecycleOwner) ctx;
                break;
            }
            if (!(ctx instanceof ContextWrapper)) {
                lifecycleOwner = null;
                break;
            }
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        if (lifecycleOwner == null) {
            AudioSource.fail("\u76f8\u673a\u9884\u89c8\u9700\u8981 LifecycleOwner \u4e0a\u4e0b\u6587");
            throw null;
        }

        // 方向基线来自 Flutter 端传入的 captureOrientation，缺省为横屏。
        Object orientation = params == null ? null : params.get("captureOrientation");
        // A value that is missing or is not a String falls back to landscape, so a null params map
        // behaves like an empty one.
        String captureOrientation = orientation instanceof String ? (String) orientation : "landscape";
        controller = new CameraController(context, lifecycleOwner, preview, new CameraDispatcher(this, 2), captureOrientation);

        // 处理水印参数；仅在未录制时设置为默认水印。
        Object watermarkParams = params == null ? null : params.get("watermark");
        WatermarkModel watermarkInfo = WatermarkMapper.fromMap(watermarkParams instanceof Map ? (Map<?, ?>) watermarkParams : null);
        // The watermark is stored only when no recording session exists, so a running session's
        // watermark is not replaced here.
        if (controller.recorder == null) {
            controller.watermark = watermarkInfo;
        }

        // 录制最大时长参数（单位：毫秒），限制在 5 秒到 300 秒之间，供超时终止。
        Object maxDurationParams = params == null ? null : params.get("maxDurationMs");
        Number maxDuration = maxDurationParams instanceof Number ? (Number) maxDurationParams : null;
        // Without a numeric maxDurationMs the controller keeps its own value; a given value is
        // truncated to a long and clamped, e.g. 2000 becomes 5000, 600000 becomes 300000 and
        // 15000.7 becomes 15000.
        if (maxDuration != null) {
            long ms = maxDuration.longValue();
            if (ms < 5000L) ms = 5000L;
            if (ms > 300000L) ms = 300000L;
            controller.maxDurationMs = ms;
        }

        // The guard lets start-up run once per controller and never after dispose; retryCount
        // starts at 0 so PreviewTask gets its full number of bind retries.
        if (!controller.started && !controller.released) {
            controller.started = true;
            controller.retryCount = 0;
            preview.addOnLayoutChangeListener(controller.layoutListener);
            Object systemService = context.getSystemService("display");
            DisplayManager displayManager = systemService instanceof DisplayManager ? (DisplayManager) systemService : null;
            if (displayManager != null) {
                // The previous manager is unregistered before the new one is registered, so the
                // display listener is never attached to two managers; failures while unregistering
                // are ignored.
                DisplayManager previous = controller.displayManager;
                if (previous != displayManager) {
                    if (previous != null) {
                        try {
                            previous.unregisterDisplayListener(controller.displayListener);
                        } catch (Throwable ignored) {
                        }
                        controller.displayManager = null;
                    }
                    controller.displayManager = displayManager;
                    // Display callbacks arrive through mainHandler, the same handler whose queue
                    // dispose clears.
                    displayManager.registerDisplayListener(controller.displayListener, controller.mainHandler);
                }
            }
            ListenableFuture providerFuture = CameraProvider.getInstance(context);
            // Binding continues once the provider future completes, run on the controller's main
            // executor.
            providerFuture.addListener(new CameraTaskRunner(1, controller, providerFuture), controller.mainExecutor);
        }
    }

    @Override
    @NonNull
    public View getView() {
        return preview;
    }

    @Override
    public void dispose() {
        CameraController controller = this.controller;
        // released makes dispose idempotent and also stops later PreviewTask runs, which return
        // early once it is set.
        if (!controller.released) {
            controller.released = true;
            // Cancels everything queued on mainHandler, including pending bind retries and the
            // auto-stop timer that is posted when recording starts.
            controller.mainHandler.removeCallbacksAndMessages(null);
            controller.retryCount = 0;
            DisplayManager displayManager = controller.displayManager;
            if (displayManager != null) {
                try {
                    displayManager.unregisterDisplayListener(controller.displayListener);
                } catch (Throwable ignored) {
                }
                controller.displayManager = null;
            }
            controller.previewView.removeOnLayoutChangeListener(controller.layoutListener);
            CameraProvider cameraProvider = controller.cameraProvider;
            // The use cases are collected before their fields are cleared so they can still be
            // unbound; listOfNotNull drops the ones never created, which leaves an empty list if
            // nothing was bound.
            List useCases = CollectionsKt.listOfNotNull(new UseCase[]{controller.preview, controller.imageCapture, controller.videoCapture});
            controller.preview = null;
            controller.imageCapture = null;
            controller.videoCapture = null;
            controller.camera = null;
            controller.cameraProvider = null;
            // The recording session is closed and cleared before the camera is released.
            RecordingSession recorder = controller.recorder;
            if (recorder != null) {
                recorder.close();
            }
            controller.recorder = null;
            controller.releaseCamera();
            // Unbinding is skipped when there is no provider or nothing to unbind, and a failure
            // here is swallowed so it does not escape dispose.
            if (cameraProvider != null && !useCases.isEmpty()) {
                try {
                    UseCase[] useCaseArray = (UseCase[]) useCases.toArray(new UseCase[0]);
                    cameraProvider.unbind(Arrays.copyOf(useCaseArray, useCaseArray.length));
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
