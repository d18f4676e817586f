/*
 * Builds a camera pipeline of preview, still capture and video recording with a watermark effect,
 * binds it to a lifecycle, and tears it down again before each rebind. scheduleBind chooses when
 * to act: before the first bind it posts retryRunnable on the main handler until the view is
 * attached, laid out and in the right orientation; after a bind it posts retryRunnable only when
 * the display rotation has changed. bindUseCases unbinds the previous use cases, calls
 * releaseCamera, builds new use cases at the current rotation, starts a new handler thread for the
 * effect and binds the group. releaseCamera hands that thread's state, the binding and the session
 * id to a PipelineTask on the thread's own looper. stopRecording closes the active recorder and
 * can report that the length limit was reached.
 */
package app.camera2;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Rational;
import android.view.Display;

import androidx.lifecycle.LifecycleOwner;

import app.camera.CameraDispatcher;

import checks.Bitmask;
import checks.ContextExecutors;
import app.camera3.Preconditions;

import kotlin.collections.CollectionsKt;

import config.AnalysisDefaults;
import config.CameraControl;
import config.CameraControlImpl;
import config.CaptureDefaults;
import config.ImmutableOptions;

import check.Requirements;

import effect.CameraBinding;

import executors.Scheduler;

import looper.HandlerExecutor;

import media.AudioSource;

import provider.Camera;
import provider.CameraProvider;

import app.callbacks.CallbackChannel;
import app.callbacks.CallbackDispatcher;
import app.callbacks.FutureType;

import usecase.CameraFuture;
import usecase.CameraMode;
import usecase.Effect;
import usecase.Preview;
import usecase.UseCase;
import usecase.UseCaseBuilder;
import usecase.UseCaseGroup;
import usecase.UseCaseGroupBuilder;
import usecase.ViewPort;

import video.AudioSpec;
import video.EncoderSpec;
import video.ProfileFilter;
import video.ProfileSelector;
import video.Quality;

import capture.PhotoCapture;

import recorder.EncoderProfileHolder;
import recorder.RecorderContext;
import recorder.RecorderProvider;
import recorder.RecordingSession;

import videoconfig.ExtensionsConfig;

import view.CameraPreviewView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;

public final class CameraController {
    public final Context context;
    public final LifecycleOwner lifecycleOwner;
    public final CameraPreviewView previewView;
    public final CameraDispatcher eventSink;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Executor mainExecutor;

    /**
     * 0 makes bindUseCases pick the front camera and any other value picks the back camera, so the
     * default of 1 means back.
     */
    public int lensFacing = 1;
    /**
     * Set from the constructor's usage string being exactly "portrait". It selects the orientation
     * test in isOrientationMatched and the 16:9 viewport in bindUseCases.
     */
    public final boolean portrait;

    public RecordingSession recorder;
    public CameraBinding cameraBinding;

    public int retryCount = 0;
    /** Set once the view has started binding, so it starts only once. */
    public boolean started;
    /**
     * When true, bindUseCases and scheduleBind do nothing and isOrientationMatched returns false.
     */
    public volatile boolean released;
    public boolean paused;
    /**
     * Taken from the incremented WatermarkRenderer.requestId on each bind. releaseCamera passes it
     * on so the cleanup task carries the id of the session it ends.
     */
    public volatile int sessionId;

    /**
     * Thread and task list of the current bind. Null means there is nothing to release, and
     * releaseCamera clears it.
     */
    public TaskState watchdogState;
    public Camera camera;
    public CameraProvider cameraProvider;
    public Preview preview;
    public PhotoCapture imageCapture;
    public RecorderProvider videoCapture;

    public volatile WatermarkModel watermark = new WatermarkModel();

    public long maxDurationMs = 60000;
    public boolean torchEnabled;
    /**
     * stopRecording removes any pending post of closeRunnable before closing the recorder.
     * retryRunnable is assigned in the constructor.
     */
    public final PreviewTask closeRunnable = new PreviewTask(this, 0), retryRunnable;
    public final int bindRetryLimit = 60;

    public final ViewLayoutListener layoutListener = new ViewLayoutListener(this, 0);

    /**
     * Display rotation used by the last bind. It stays -1 until the first bind, and scheduleBind
     * compares it with the current rotation only once preview is set.
     */
    public int boundRotation = -1;

    public DisplayManager displayManager;
    public final DisplayChangeListener displayListener = new DisplayChangeListener(this, 0);

    /**
     * Does nothing without a provider or after release. If the effect targets overlap it fails and
     * returns before any new use case is stored. If bindToLifecycle throws, the new binding is
     * released and the exception propagates.
     */
    public final void bindUseCases() {
        CameraProvider provider = cameraProvider;
        if (provider != null && !released) {
            // Only non-null use cases are collected, so on the first bind the list is empty and
            // unbind is skipped.
            List<UseCase> oldUseCases = CollectionsKt.listOfNotNull(new UseCase[]{preview, imageCapture, videoCapture});
            // Releases the previous bind's thread and binding before a new thread is started
            // below.
            releaseCamera();
            if (!oldUseCases.isEmpty()) provider.unbind(oldUseCases.toArray(new UseCase[0]));

            // This single rotation is applied to all three use cases and the viewport, and is
            // saved to boundRotation for scheduleBind's comparison.
            int displayRotation = getRotation();

            UseCaseBuilder previewBuilder = new UseCaseBuilder(2);
            previewBuilder.options.insertOption(CaptureDefaults.ROTATION, displayRotation);
            previewBuilder.options.insertOption(CaptureDefaults.APP_ROTATION, displayRotation);
            previewBuilder.options.insertOption(CaptureDefaults.MODE, 1);

            Preview currentPreview = previewBuilder.build();
            currentPreview.setSurfaceProvider(previewView.getSurfaceProvider());

            UseCaseBuilder captureBuilder = new UseCaseBuilder(1);
            captureBuilder.options.insertOption(CaptureDefaults.ROTATION, displayRotation);
            captureBuilder.options.insertOption(AnalysisDefaults.STRATEGY, 1);
            captureBuilder.options.insertOption(CaptureDefaults.MODE, 1);

            PhotoCapture currentCapture = captureBuilder.buildImageCapture();
            AudioSource defaultSource = RecorderContext.DEFAULT_SOURCE;
            AudioSource videoSource = RecorderContext.VIDEO_SOURCE;
            AudioSource audioSource = RecorderContext.AUDIO_SOURCE;
            // The default profile keeps its audio spec, format, spec value and tag. Only the
            // quality selection is replaced: PREFERRED, then SECONDARY, with the ProfileFilter
            // built from FALLBACK.
            EncoderProfileHolder profile = RecorderContext.DEFAULT_PROFILE;
            profile.getClass();
            EncoderSpec spec = profile.spec;
            AudioSpec audioSpec = profile.audioSpec;
            int format = profile.format;

            Quality[] qualities = new Quality[]{Quality.PREFERRED, Quality.SECONDARY};
            ProfileSelector selector = ProfileSelector.from(CollectionsKt.listOf(qualities), new ProfileFilter(Quality.FALLBACK, 3));
            spec = new EncoderSpec(selector, spec.value, spec.tag);
            profile = new EncoderProfileHolder(spec, audioSpec, format);
            RecorderContext recorderContext = new RecorderContext(profile, defaultSource, defaultSource, videoSource, audioSource);

            UseCaseBuilder videoBuilder = new UseCaseBuilder(recorderContext);
            videoBuilder.options.insertOption(CaptureDefaults.ROTATION, displayRotation);

            ImmutableOptions options = ImmutableOptions.from(videoBuilder.options);
            ExtensionsConfig extensionsConfig = new ExtensionsConfig(options);
            RecorderProvider currentVideo = new RecorderProvider(extensionsConfig);

            // The flag reset and the id increment happen under one lock. For example, a requestId
            // of 4 becomes 5, and 5 is stored in sessionId.
            synchronized (WatermarkRenderer.INSTANCE) {
                WatermarkRenderer.released = false;
                sessionId = ++WatermarkRenderer.requestId;
            }

            // A new thread is started on every bind. Its state is kept in watchdogState so the
            // next releaseCamera can post cleanup onto its looper.
            HandlerThread thread = new HandlerThread("watchdog-camera-gl");
            thread.start();
            TaskState state = new TaskState();
            state.thread = thread;
            state.tasks = new ArrayList<>();
            state.active = true;
            watchdogState = state;

            Handler handler = new Handler(thread.getLooper());
            OverlayErrorHandler errorHandler = new OverlayErrorHandler(this, 0);

            HandlerExecutor handlerExecutor = new HandlerExecutor(handler);
            Scheduler scheduler = handlerExecutor.scheduler;
            CameraBinding binding = new CameraBinding(1, scheduler, handlerExecutor, errorHandler);
            CallbackDispatcher dispatcher = new CallbackDispatcher(this, 1);
            CameraFuture processor = binding.processor;
            Objects.requireNonNull(processor);
            // The cast requires binding.processor to be a HandlerExecutor; any other type throws
            // ClassCastException.
            HandlerExecutor boundExecutor = (HandlerExecutor) processor;
            CallbackChannel bindTask = new CallbackChannel(22, boundExecutor, dispatcher);
            // Run directly when already on the executor's looper thread.
            if (Thread.currentThread() == boundExecutor.handler.getLooper().getThread()) bindTask.run();
            else boundExecutor.handler.post(bindTask);

            CameraFuture effectProcessor = binding.processor;
            if (effectProcessor != null) {
                // Gives the watermark effect the processor together with this bind's thread state.
                Delegate watermarkProcessor = new Delegate(state, this, effectProcessor);
                WatermarkEffect effect = new WatermarkEffect(binding.targets, binding.executor, watermarkProcessor, binding.errorHandler);
                UseCaseGroupBuilder groupBuilder = new UseCaseGroupBuilder();
                groupBuilder.useCases.add(currentPreview);
                groupBuilder.useCases.add(currentCapture);
                groupBuilder.useCases.add(currentVideo);
                groupBuilder.effects.add(effect);
                ViewPort viewPort = null;
                // Only portrait mode sets a 16:9 viewport at the display rotation; landscape
                // leaves the group without a viewport.
                if (portrait) {
                    Rational currentRatio = new Rational(16, 9);
                    ViewPort finalViewPort = new ViewPort();
                    finalViewPort.scaleType = 1;
                    finalViewPort.aspectRatio = currentRatio;
                    finalViewPort.rotation = displayRotation;
                    finalViewPort.layoutDirection = 0;
                    groupBuilder.viewPort = finalViewPort;
                }

                List<UseCase> finalUseCases = groupBuilder.useCases;
                Preconditions.checkArgument("UseCase must not be empty.", !finalUseCases.isEmpty());

                // Each effect must target a distinct set of use cases.
                ArrayList effects = groupBuilder.effects;
                // Union of the target bits seen so far. For example, targets 1 then 3 share bit 1,
                // so the second effect fails the check and nothing is bound.
                int effectTargets = 0;
                for (Object nextEffect : effects) {
                    int currentTargets = ((Effect) nextEffect).targets;
                    Bitmask.check(currentTargets, UseCaseGroupBuilder.SUPPORTED_TARGETS);
                    if ((currentTargets & effectTargets) > 0) {
                        Requirements.fail(FutureType.format("More than one effects has targets ", Bitmask.describe(currentTargets & effectTargets), "."));
                        return;
                    }
                    effectTargets |= currentTargets;
                }

                viewPort = groupBuilder.viewPort;
                UseCaseGroup useCaseGroup = new UseCaseGroup(viewPort, finalUseCases, effects, 4);
                // These fields are set before binding. If bindToLifecycle throws, they still hold
                // the new use cases, which the next bind unbinds, while releaseCamera clears the
                // binding and thread.
                this.preview = currentPreview;
                this.imageCapture = currentCapture;
                this.videoCapture = currentVideo;
                this.cameraBinding = binding;
                boundRotation = displayRotation;
                CameraMode cameraMode;
                Camera boundCamera;
                try {
                    LifecycleOwner appLifecycle = lifecycleOwner;
                    // Front camera only for lensFacing 0.
                    if (lensFacing == 0) cameraMode = CameraMode.FRONT;
                    else cameraMode = CameraMode.BACK;
                    boundCamera = this.camera = provider.bindToLifecycle(appLifecycle, cameraMode, useCaseGroup);
                } catch (Exception exception) {
                    releaseCamera();
                    throw exception;
                }
                // The torch state does not carry over to a new camera, so it is switched on again
                // after every bind while torchEnabled is set.
                if (torchEnabled) {
                    CameraControl control = boundCamera.getCameraControl();
                    if (control != null) {
                        ((CameraControlImpl) control).enableTorch(true);
                    }
                }
            } else {
                app.audio.AudioSource.fail("Required value was null.");
            }
        }
    }

    /**
     * Falls back to 0 (natural orientation) while the view has no display, for example before it
     * is attached.
     */
    public final int getRotation() {
        Display display = previewView.getDisplay();
        return display != null ? display.getRotation() : 0;
    }

    /**
     * Needs an unreleased controller, a provider and a view that is attached with positive width
     * and height. Portrait mode checks only the configuration. Landscape also needs width greater
     * than height: 1920x1080 passes, but 1080x1920 under a landscape configuration fails.
     */
    public final boolean isOrientationMatched() {
        if (!released && cameraProvider != null && previewView.getDisplay() != null && previewView.getWidth() > 0 && previewView.getHeight() > 0) {
            return portrait ? context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT : context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && previewView.getWidth() > previewView.getHeight();
        } else {
            return false;
        }
    }

    /**
     * Uses app external storage, or internal files when that is null, in a "capture" subfolder.
     * For example, ("photo", "jpg") gives photo_yyyyMMdd_HHmmss_SSS.jpg with the current time,
     * formatted in Locale.US.
     */
    public final File createCaptureFile(String fileName, String fileType) {
        File filesDir = context.getExternalFilesDir(null);
        if (filesDir == null) {
            filesDir = context.getFilesDir();
        }

        File captureDir = new File(filesDir, "capture");
        captureDir.mkdirs();

        String name = fileName + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + "." + fileType;
        return new File(captureDir, name);
    }

    /**
     * Clears both fields before posting, so a second call returns at once. The cleanup runs later
     * on the thread being released, with the sessionId read at call time.
     */
    public final void releaseCamera() {
        CameraBinding binding = this.cameraBinding;
        TaskState state = this.watchdogState;
        if (state == null) {
            return;
        }
        int id = this.sessionId;
        this.cameraBinding = null;
        this.watchdogState = null;
        Handler handler = new Handler(state.thread.getLooper());
        PipelineTask releasePipelineTask = new PipelineTask(state, binding, id, handler);
        handler.post(releasePipelineTask);
    }

    /**
     * Removing the pending retryRunnable first keeps at most one queued. Before the first bind: if
     * orientation matches, it runs now when force is set and is posted otherwise; if not, it is
     * checked again in 50 ms. After a bind: it posts only when the rotation differs from
     * boundRotation.
     */
    public final void scheduleBind(boolean force) {
        if (!this.released) {
            this.mainHandler.removeCallbacks(this.retryRunnable);
            if (this.preview == null) {
                if (this.isOrientationMatched()) {
                    if (force) this.retryRunnable.run();
                    else mainHandler.post(retryRunnable);
                } else mainHandler.postDelayed(retryRunnable, 50);
            } else if (this.getRotation() != this.boundRotation) this.mainHandler.post(this.retryRunnable);
        }
    }

    /**
     * The recorder field is left set. With reachedLimit the event {"type": "reached_limit"} goes
     * out through CameraPlatformView's sink, which requires eventSink.target to be that type.
     */
    public final void stopRecording(boolean reachedLimit) {
        RecordingSession currentRecorder = this.recorder;
        if (currentRecorder != null) {
            this.mainHandler.removeCallbacks(this.closeRunnable);
            currentRecorder.close();
            if (reachedLimit) {
                Map singleEvent = Collections.singletonMap("type", "reached_limit");
                singleEvent.getClass();
                ((CameraPlatformView) eventSink.target).eventSink.send(singleEvent);
            }
        }
    }

    /**
     * getClass calls make a null context or previewView throw NullPointerException at once. A null
     * usage throws at equals, while lifecycleOwner and eventSink are not checked.
     */
    public CameraController(Context context, LifecycleOwner lifecycleOwner, CameraPreviewView previewView, CameraDispatcher eventSink, String usage) {
        context.getClass();
        previewView.getClass();
        this.context = context;
        this.lifecycleOwner = lifecycleOwner;
        this.previewView = previewView;
        this.eventSink = eventSink;
        Executor mainExecutor = ContextExecutors.mainExecutor(context);
        mainExecutor.getClass();
        this.mainExecutor = mainExecutor;

        portrait = usage.equals("portrait");
        retryRunnable = new PreviewTask(this, 1);
    }
}
