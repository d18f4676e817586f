package app.callbacks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.Image;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.View;
import android.webkit.WebView;

import com.elmenix.watchdog.map.HeadingSensorListener;
import com.elmenix.watchdog.map.MapPlatformView;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.ZoomSuggestionOptions;
import com.google.mlkit.vision.common.InputImage;

import cameracore.CaptureException;
import cameracore.FrameCounter;
import cameracore.ImageAnalyzer;
import cameracore.ImageFrame;
import cameracore.ImageInfo;
import cameracore.ImageListener;
import cameracore.ImageProxy;
import cameracore.ProcessorState;
import cameracore.SessionCallback;
import cameracore.ShutdownContext;
import cameracore.SurfaceCallbackHolder;

import coroutines.Job;

import app.camera3.BitmapConverter;
import app.camera3.ExecutorHolder;
import app.camera3.FutureAdapter;
import app.camera3.GsonLogger;
import app.camera3.ImageConverter;
import app.camera3.Log2;
import app.camera3.MathUtil;

import async.ListenableFuture;

import cameracontrol.CameraHandle;
import cameracontrol.CompletionHandler;

import capture.CaptureFailure;
import capture.RequestInfo;
import capture.TaskRunnable;

import capturenode.CaptureNode;

import channelresults.FileCallback;

import encoder.EncoderImpl;

import executors.TaskExecutor;

import futures.CompleterFuture;

import futureutils.FailedFuture;

import app.camera.HeadingConsumer;

import io.flutter.view.TextureRegistry;

import cameraimpl.CameraInstance;
import cameraimpl.CameraRepository;
import cameraimpl.ImageReaderProxy;
import cameraimpl.OptionsMap;
import cameraimpl.StateCallback;
import cameraimpl.SurfaceUpdaterState;
import cameraimpl.ZoomControl;
import cameraimpl.ZoomControlImpl;

import lambdas.Function;

import methodchannel.ExternalResult;
import methodchannel.ResultSink;

import app.webview.PanoPlatformView;

import reflection.ErrorLog;
import reflection.UnsafeAllocator;

import reflectionutil.ReflectionUtil;

import rendering.CanvasFrame;

import results.Failure;

import runtime.LocationHolder;
import runtime.LogUtil;

import scanmode.ScanMode;

import scanner.BarcodeAnalyzer;
import scanner.CameraClosedException;
import scanner.ScanCallback;
import scanner.ScanErrorCallback;
import scanner.ScanFailureListener;
import scanner.ScanSuccessCallback;
import scanner.ZoomController;

import tasks.Task;
import tasks.TaskExecutors;
import tasks.TaskImpl;

import text.StringUtils;

import video.RecorderContext;
import video.SessionConfigurer;
import video.SurfaceUpdateListener;

import app.camera2.CameraController;
import app.camera2.CameraTaskRunner;
import watermark.ListenerRunnable;
import app.camera2.PointMapper;
import app.camera2.ResultConsumer2;
import app.camera2.SmoothingState;
import app.camera2.WatermarkModel;
import app.camera2.WatermarkPoint;
import app.camera2.WatermarkRenderer;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Each interface method casts target to the type its kind expects, so a kind and target that do
 * not match fail with ClassCastException only when the callback fires, not at construction.
 */
public final class CallbackDispatcher implements futures.Resolver, functions.ValueConsumer, methodchannel.MethodHandler, futureutils.Transform, StateCallback, ImageAnalyzer, reflection.ObjectFactory, viewmatch.Attacher, ImageListener, tasks.OnCompleteListener, tasks.OnFailureListener, tasks.OnSuccessListener, ZoomSuggestionOptions.ZoomCallback {
    // kind selects which callback behaviour this instance provides; target is the object it works on.
    public final int kind;
    public final Object target;

    /**
     * The middle argument is not stored.
     */
    public CallbackDispatcher(int kind, Object ignored, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public CallbackDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object input) {
        switch (this.kind) {
            // Kind 22 delivers scan results to the success callback; every other kind uses
            // ScanCallback.
            case 22:
                ((ScanSuccessCallback) this.target).handle(input);
                return;
            default:
                ((ScanCallback) this.target).handle(input);
                return;
        }
    }

    @Override
    public final Object apply_transform(Object input) {
        Object receiver = this.target;
        switch (this.kind) {
            case 1:
                CameraController cameraController = (CameraController) receiver;
                CanvasFrame canvasFrame = (CanvasFrame) input;
                // Once the controller is released, the surface is never locked and FALSE is
                // returned.
                if (cameraController.released) {
                    return Boolean.FALSE;
                }
                WatermarkRenderer watermarkRenderer = WatermarkRenderer.INSTANCE;
                // The canvas is locked from the surface at most once per frame and reused if
                // another step already locked it.
                if (canvasFrame.canvas == null) {
                    canvasFrame.canvas = canvasFrame.surface.lockCanvas(null);
                }
                Canvas canvas = canvasFrame.canvas;
                canvas.getClass();
                WatermarkModel watermarkModel = cameraController.lastFrame;
                synchronized (watermarkRenderer) {
                    watermarkModel.getClass();
                    // The whole canvas is cleared before anything else. A released renderer or an
                    // empty size therefore leaves a transparent frame rather than the previous
                    // badge.
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    if (!WatermarkRenderer.released) {
                        Size size = canvasFrame.size;
                        size.getClass();
                        if (size.getWidth() > 0 && size.getHeight() > 0) {
                            // Normalises any rotation to 0..359, including negatives: -90 becomes
                            // 270 and 450 becomes 90.
                            int rotation = (canvasFrame.rotation % 360 + 360) % 360;
                            Rect crop = canvasFrame.crop;
                            crop.getClass();
                            boolean mirrored = canvasFrame.mirrored;
                            int width = size.getWidth();
                            int height = size.getHeight();
                            int left = crop.left;
                            int top = crop.top;
                            int right = crop.right;
                            int bottom = crop.bottom;
                            if (width <= 0 || height <= 0) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            // The right and bottom edges are clamped to no less than the clamped
                            // left and top, so the crop width and height are never negative. For
                            // example, left=-10 and right=2000 on a 1920-wide buffer give 0..1920.
                            int clampedLeft = MathUtil.clamp(left, 0, width);
                            int clampedTop = MathUtil.clamp(top, 0, height);
                            int clampedRight = MathUtil.clamp(right, clampedLeft, width);
                            int clampedBottom = MathUtil.clamp(bottom, clampedTop, height);
                            // A crop must span more than one pixel on both axes. Otherwise the
                            // whole buffer is used as the display area.
                            boolean validCrop = clampedRight - clampedLeft > 1 && clampedBottom - clampedTop > 1;
                            PointMapper pointMapper = new PointMapper(validCrop ? clampedLeft : 0, validCrop ? clampedTop : 0, validCrop ? clampedRight - clampedLeft : width, validCrop ? clampedBottom - clampedTop : height, (rotation % 360 + 360) % 360, mirrored);
                            if (!(pointMapper.displayWidth <= 0 || pointMapper.displayHeight <= 0)) {
                                StringBuilder sb = new StringBuilder();
                                sb.append(pointMapper.displayWidth);
                                sb.append('x');
                                sb.append(pointMapper.displayHeight);
                                sb.append('|');
                                sb.append(watermarkModel.hashCode());
                                String cacheKey = sb.toString();
                                Bitmap bitmap = WatermarkRenderer.badgeBitmap;
                                // The badge is cached statically under a key made of the display
                                // size and the model hash, for example "1080x1920|12345". It is
                                // redrawn only when the size or model changes.
                                if (bitmap == null || !cacheKey.equals(WatermarkRenderer.cachedText)) {
                                    Bitmap createBitmap = Bitmap.createBitmap(pointMapper.displayWidth, pointMapper.displayHeight, Bitmap.Config.ARGB_8888);
                                    createBitmap.getClass();
                                    Canvas bitmapCanvas = new Canvas(createBitmap);
                                    watermarkRenderer.drawWatermark(bitmapCanvas, watermarkModel, new RectF(0.0f, 0.0f, (float) pointMapper.displayWidth, (float) pointMapper.displayHeight), false);
                                    // The old badge is recycled only after the new one is fully
                                    // drawn. This happens inside the renderer lock, so no other
                                    // frame can still be drawing the recycled bitmap.
                                    Bitmap previousBitmap = WatermarkRenderer.badgeBitmap;
                                    if (previousBitmap != null) {
                                        previousBitmap.recycle();
                                    }
                                    WatermarkRenderer.badgeBitmap = createBitmap;
                                    WatermarkRenderer.cachedText = cacheKey;
                                    bitmap = createBitmap;
                                }
                                Matrix matrix = new Matrix();
                                // Three corners (top-left, top-right, bottom-left) fix an affine
                                // mapping that covers rotation, mirroring and crop offset.
                                float[] sourcePoints = {0.0f, 0.0f, (float) pointMapper.displayWidth, 0.0f, 0.0f, (float) pointMapper.displayHeight};
                                WatermarkPoint mapPoint = pointMapper.mapPoint(0.0f, 0.0f);
                                WatermarkPoint mapPoint2 = pointMapper.mapPoint((float) pointMapper.displayWidth, 0.0f);
                                WatermarkPoint mapPoint3 = pointMapper.mapPoint(0.0f, (float) pointMapper.displayHeight);
                                // setPolyToPoly returns false for degenerate points. In that case
                                // the badge is skipped but the frame still reports TRUE.
                                if (matrix.setPolyToPoly(sourcePoints, 0, new float[]{mapPoint.x, mapPoint.y, mapPoint2.x, mapPoint2.y, mapPoint3.x, mapPoint3.y}, 0, 3)) {
                                    // The geometry is logged once per process, on the first
                                    // successful draw only.
                                    if (WatermarkRenderer.initialized.compareAndSet(false, true)) {
                                        Log.d("WMWatermark", "buffer=" + size.getWidth() + 'x' + size.getHeight() + " rot=" + rotation + " display=" + pointMapper.displayWidth + 'x' + pointMapper.displayHeight + " crop=" + canvasFrame.crop + " mirror=" + canvasFrame.mirrored);
                                    }
                                    canvas.drawBitmap(bitmap, matrix, null);
                                }
                            }
                        }
                    }
                }
                return Boolean.TRUE;
            // Kind 4 forwards to the completion handler. Every other kind treats the input as a
            // Long timestamp for the encoder.
            case 4:
                return (Void) ((CompletionHandler) receiver).invoke(input);
            default:
                return ((EncoderImpl) receiver).handleTimestamp((Long) input);
        }
    }

    @Override
    public final void bindSurface(SurfaceCallbackHolder surfaceCallbackHolder) {
        TextureRegistry.SurfaceProducer surfaceProducer = (TextureRegistry.SurfaceProducer) this.target;
        surfaceCallbackHolder.getClass();
        surfaceProducer.setCallback(new io.flutter.view.a_2(surfaceCallbackHolder, 7));
        // The size is applied before the surface is fetched. Each bind creates its own
        // single-thread executor for surface callbacks.
        surfaceProducer.setSize(surfaceCallbackHolder.size.getWidth(), surfaceCallbackHolder.size.getHeight());
        Surface surface = surfaceProducer.getSurface();
        surface.getClass();
        surfaceCallbackHolder.register(surface, Executors.newSingleThreadExecutor(), new ResultConsumer2(surface, 3));
    }

    @Override
    public final boolean isInstanceOfAny(View view) {
        Object classes = this.target;
        // Target is a Class array; an empty array matches nothing and returns false.
        int length = ((Class[]) classes).length;
        int index = 0;
        while (true) {
            if (index >= length) {
                return false;
            }
            if (((Class[]) classes)[index].isInstance(view)) {
                return true;
            }
            index++;
        }
    }

    @Override
    public final void onImageAvailable(ImageReaderProxy imageReaderProxy) {
        Object receiver = this.target;
        switch (this.kind) {
            case 8:
                FrameCounter frameCounter = (FrameCounter) receiver;
                // The frame is counted under the counter lock before it is handled.
                synchronized (frameCounter.lock) {
                    frameCounter.frameCount++;
                }
                frameCounter.handleFrame(imageReaderProxy);
                return;
            case 15:
                CaptureNode captureNode = (CaptureNode) receiver;
                try {
                    // acquireLatestImage may return null or throw IllegalStateException. Both
                    // cases are reported as failure code 2 for the current request. If there is no
                    // current request, the frame is dropped silently.
                    ImageFrame imageFrame = imageReaderProxy.acquireLatestImage();
                    StringBuilder sb = new StringBuilder("OnImageAvailableListener: mCurrentRequest ID = ");
                    RequestInfo requestInfo = (RequestInfo) captureNode.currentRequest;
                    sb.append(requestInfo == null ? null : Integer.valueOf(requestInfo.id));
                    sb.append(", image.isNull = ");
                    sb.append(imageFrame == null);
                    Log2.debug("CaptureNode", sb.toString());
                    if (imageFrame != null) {
                        captureNode.processImage(imageFrame);
                        return;
                    }
                    RequestInfo currentRequest = (RequestInfo) captureNode.currentRequest;
                    if (currentRequest != null) {
                        captureNode.reportFailure(new CaptureFailure(currentRequest.id, new CaptureException("Failed to acquire latest image", 2, null)));
                        return;
                    }
                    return;
                } catch (IllegalStateException e) {
                    RequestInfo failedRequest = (RequestInfo) captureNode.currentRequest;
                    if (failedRequest != null) {
                        captureNode.reportFailure(new CaptureFailure(failedRequest.id, new CaptureException("Failed to acquire latest image", 2, e)));
                        return;
                    }
                    return;
                }
            default:
                imageReaderProxy.getClass();
                try {
                    // A null frame is ignored. A failed acquire is logged only when logging is
                    // enabled.
                    ImageFrame latestFrame = imageReaderProxy.acquireLatestImage();
                    if (latestFrame != null) {
                        ((ImageSink) receiver).consumer.process(latestFrame);
                    }
                    return;
                } catch (IllegalStateException e) {
                    if (Log2.isLoggable()) {
                        Log.e("CXCP", "Failed to acquire latest image");
                    }
                    return;
                }
        }
    }

    @Override
    public final void setCallback(SessionCallback sessionCallback) {
        ((RecorderContext) this.target).callback = sessionCallback;
    }

    @Override
    public final Object createInstance() {
        Object receiver = this.target;
        switch (this.kind) {
            case 11:
                Constructor constructor = (Constructor) receiver;
                try {
                    // An exception thrown by the constructor itself is logged and yields null.
                    // Only InstantiationException is rethrown.
                    return constructor.newInstance((Object[]) null);
                } catch (InstantiationException e) {
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionUtil.describe(constructor) + "' with no args", e);
                } catch (InvocationTargetException e) {
                    ErrorLog.error("Failed to invoke constructor '" + ReflectionUtil.describe(constructor) + "' with no args", e.getCause());
                    return null;
                } catch (IllegalAccessException e) {
                    GsonLogger logger = ReflectionUtil.logger;
                    ErrorLog.error("Unexpected IllegalAccessException occurred (Gson 2.13.2). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e);
                    return null;
                }
            default:
                Class cls = (Class) receiver;
                try {
                    // The instance is created without running any constructor, so fields keep
                    // their default values.
                    return UnsafeAllocator.INSTANCE.newInstance(cls);
                } catch (Exception e) {
                    throw new RuntimeException("Unable to create instance of " + cls + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e);
                }
        }
    }

    @Override
    public final Object handleResult(CompleterFuture completerFuture) {
        Object receiver = this.target;
        switch (this.kind) {
            // The returned strings in this method are descriptive tags for the completer; they are
            // not results.
            case 0:
                String str = "Job.asListenableFuture";
                ((Job) receiver).attach(new HeadingConsumer(completerFuture, 5));
                return str;
            case 6:
                // The timer is cancelled and the processor disabled first, under its own lock, so
                // no new work is queued while the cameras are released. lastId is reset to -1.
                ShutdownContext shutdownContext = (ShutdownContext) receiver;
                shutdownContext.timer.cancel();
                if (shutdownContext.lazy.isInitialized()) {
                    ProcessorState processorState = (ProcessorState) shutdownContext.lazy.getValue();
                    synchronized (processorState.lock) {
                        processorState.processor.disable();
                        processorState.pending.clear();
                        processorState.lastId = -1;
                    }
                }
                CameraRepository cameraRepository = shutdownContext.repository;
                ListenableFuture listenableFuture;
                synchronized (cameraRepository.lock) {
                    // With no cameras left, an earlier shutdown future is reused, or an
                    // already-finished null future is used when none exists.
                    if (cameraRepository.cameras.isEmpty()) {
                        listenableFuture = cameraRepository.shutdownFuture;
                        listenableFuture = listenableFuture == null ? FailedFuture.NULL_FUTURE : listenableFuture;
                    } else {
                        listenableFuture = cameraRepository.shutdownFuture;
                        // The deinit future is created once and shared by repeated shutdown calls.
                        // Its completer is captured through kind 16.
                        if (listenableFuture == null) {
                            listenableFuture = FutureAdapter.create(new CallbackDispatcher(cameraRepository, 16));
                            cameraRepository.shutdownFuture = listenableFuture;
                        }
                        // Cameras move to the pending set before release starts, so each release
                        // listener can find its camera there. The map is cleared only after every
                        // release is requested.
                        cameraRepository.pendingCameras.addAll(cameraRepository.cameras.values());
                        for (CameraInstance cameraInstance : (Collection<CameraInstance>) cameraRepository.cameras.values()) {
                            cameraInstance.release().addListener(new TaskRunnable(7, cameraRepository, cameraInstance), ExecutorHolder.directExecutor());
                        }
                        cameraRepository.cameras.clear();
                    }
                }
                // completerFuture is completed from shutdownContext.executor once the repository
                // future finishes.
                listenableFuture.addListener(new CameraTaskRunner(10, shutdownContext, completerFuture), shutdownContext.executor);
                return "CameraX shutdownInternal";
            case 17:
                SmoothingState smoothingState = (SmoothingState) receiver;
                // The work runs on the background executor. The tag records the request time from
                // the uptime clock.
                ExecutorHolder.backgroundExecutor().execute(new TaskRunnable(11, smoothingState, completerFuture));
                return smoothingState + " [fetch@" + SystemClock.uptimeMillis() + "]";
            case 10:
                SurfaceUpdaterState surfaceUpdaterState = (SurfaceUpdaterState) receiver;
                Integer futureHash = Integer.valueOf(completerFuture.hashCode());
                ((OptionsMap) surfaceUpdaterState.session.config).values.put("androidx.camera.video.VideoCapture.streamUpdate", futureHash);
                // One flag is shared by the cancellation runnable and the session listener.
                AtomicBoolean atomicBoolean = new AtomicBoolean(false);
                SurfaceUpdateListener surfaceUpdateListener = new SurfaceUpdateListener(atomicBoolean, completerFuture, surfaceUpdaterState);
                completerFuture.addListener(new ListenerRunnable(atomicBoolean, surfaceUpdaterState, surfaceUpdateListener, 4), ExecutorHolder.directExecutor());
                surfaceUpdaterState.session.addListener(surfaceUpdateListener);
                return String.format("%s[0x%x]", new Object[]{"androidx.camera.video.VideoCapture.streamUpdate", Integer.valueOf(completerFuture.hashCode())});
            case 16:
                CameraRepository repository = (CameraRepository) receiver;
                // The completer is stored under the repository lock, the same lock the shutdown
                // path holds while it reads or creates the future.
                synchronized (repository.lock) {
                    repository.deinitCompleter = completerFuture;
                }
                return "CameraRepository-deinit";
            default:
                ((AtomicReference) receiver).set(completerFuture);
                return "mReleasedFuture";
        }
    }

    public final void analyzeImage(ImageProxy imageProxy) {
        boolean busy;
        switch (this.kind) {
            case 7:
                ((CallbackDispatcher) this.target).analyzeImage(imageProxy);
                return;
            default:
                ImageInfo info = imageProxy.info;
                BarcodeAnalyzer barcodeAnalyzer = (BarcodeAnalyzer) this.target;
                Image image = imageProxy.delegate.getImage();
                // Every early return closes imageProxy, so the analyzer is never left holding a
                // frame.
                if (image == null) {
                    imageProxy.close();
                    return;
                }
                ScanMode scanMode = barcodeAnalyzer.mode;
                ScanErrorCallback scanErrorCallback = barcodeAnalyzer.errorReporter;
                // In NORMAL mode, frames arriving while processing is set are closed unscanned.
                // Other modes scan every frame.
                if (scanMode != ScanMode.NORMAL || !barcodeAnalyzer.processing) {
                    busy = false;
                } else {
                    busy = true;
                }
                if (busy) {
                    imageProxy.close();
                    return;
                }
                if (scanMode == ScanMode.NORMAL) {
                    // The flag is set before the delayed task is posted on the main looper after
                    // delayMs.
                    barcodeAnalyzer.processing = true;
                    new Handler(Looper.getMainLooper()).postDelayed(new androidx.lifecycle.d0_2(barcodeAnalyzer, 16), barcodeAnalyzer.delayMs);
                }
                LocationHolder locationHolder = new LocationHolder();
                AtomicBoolean atomicBoolean = new AtomicBoolean(false);
                InputImage inputImage;
                try {
                    if (barcodeAnalyzer.useBitmap) {
                        Bitmap bitmap = ImageConverter.toBitmap(imageProxy);
                        // The intermediate bitmap is recycled even if conversion throws. The
                        // converted result is kept in locationHolder so it can be released later.
                        try {
                            locationHolder.value = BitmapConverter.convert(bitmap);
                        } finally {
                            bitmap.recycle();
                        }
                        inputImage = InputImage.fromBitmap((Bitmap) locationHolder.value, info.getRotation());
                    } else {
                        inputImage = (InputImage) barcodeAnalyzer.converter.toInputImage(image, info.getRotation());
                    }
                } catch (Exception e) {
                    // Conversion failures release the frame and report the exception message, or
                    // toString() when the message is null.
                    BarcodeAnalyzer.release(atomicBoolean, locationHolder, imageProxy);
                    String localizedMessage = e.getLocalizedMessage();
                    if (localizedMessage == null) {
                        localizedMessage = e.toString();
                    }
                    scanErrorCallback.report(localizedMessage);
                    return;
                }
                inputImage.getClass();
                BarcodeScanner barcodeScanner = barcodeAnalyzer.scanner;
                // With no scanner, the frame is released without reporting an error.
                if (barcodeScanner == null) {
                    BarcodeAnalyzer.release(atomicBoolean, locationHolder, imageProxy);
                    return;
                }
                try {
                    Task task = barcodeScanner.process(inputImage);
                    // The same flag and holder go to the success, failure and completion listeners
                    // and to release.
                    ScanSuccessCallback scanSuccessCallback = new ScanSuccessCallback(barcodeAnalyzer, imageProxy, inputImage, atomicBoolean, locationHolder);
                    CallbackDispatcher callbackDispatcher = new CallbackDispatcher(scanSuccessCallback, 22);
                    TaskImpl taskImpl = (TaskImpl) task;
                    taskImpl.getClass();
                    // The direct executor runs these listeners on whichever thread completes the
                    // scan task.
                    TaskExecutor taskExecutor = TaskExecutors.DIRECT;
                    taskImpl.addOnSuccessListener(taskExecutor, callbackDispatcher);
                    taskImpl.addOnFailureListener(taskExecutor, new ScanFailureListener(barcodeAnalyzer, atomicBoolean, locationHolder, imageProxy));
                    taskImpl.addOnCompleteListener(taskExecutor, new SessionConfigurer(atomicBoolean, locationHolder, imageProxy));
                } catch (Exception e) {
                    BarcodeAnalyzer.release(atomicBoolean, locationHolder, imageProxy);
                    String localizedMessage = e.getLocalizedMessage();
                    if (localizedMessage == null) {
                        localizedMessage = e.toString();
                    }
                    scanErrorCallback.report(localizedMessage);
                }
                return;
        }
    }

    @Override
    public final void onComplete(Task task) {
        // The scanner is closed when the task completes, whether it succeeded or failed.
        task.getClass();
        ((BarcodeScanner) this.target).close();
    }

    @Override
    public final void onFailure(Exception exc) {
        Function function = (Function) this.target;
        // The message falls back to toString() when the exception has no localized message.
        String localizedMessage = exc.getLocalizedMessage();
        function.invoke(localizedMessage == null ? exc.toString() : localizedMessage);
    }

    @Override
    public final void onMethodCall(ExternalResult call, ResultSink result) {
        String scheme;
        Object parsedUri;
        Object parsedBaseOrigin;
        String origin;
        Object parsedAllowedOrigin;
        switch (this.kind) {
            case 2:
                PanoPlatformView panoPlatformView = (PanoPlatformView) this.target;
                call.getClass();
                boolean disposed = panoPlatformView.disposed;
                WebView webView = panoPlatformView.webView;
                // After disposal, every call gets a "disposed" error and the WebView is never
                // touched.
                if (disposed) {
                    ((FileCallback) result).error("disposed", "全景视图已销毁", (Object) null);
                    return;
                }
                String method = call.method;
                if (LogUtil.equal(method, "loadUrl")) {
                    String rawUrl = (String) call.argument("url");
                    // Arguments are trimmed. Missing arguments stay null.
                    String url = rawUrl == null ? null : StringUtils.trim(rawUrl).toString();
                    String rawAllowedOrigin = (String) call.argument("allowedOrigin");
                    String allowedOriginArgument = rawAllowedOrigin == null ? null : StringUtils.trim(rawAllowedOrigin).toString();
                    Uri uri;
                    if (url != null) {
                        try {
                            parsedUri = Uri.parse(url);
                        } catch (Throwable parseError) {
                            // An unparsable URL is treated as null, which leads to invalid_url.
                            parsedUri = new Failure(parseError);
                        }
                        if (parsedUri instanceof Failure) {
                            parsedUri = null;
                        }
                        uri = (Uri) parsedUri;
                    } else {
                        uri = null;
                    }
                    if (uri != null) {
                        scheme = uri.getScheme();
                        if (scheme != null) {
                            Locale locale = Locale.ROOT;
                            // Locale.ROOT keeps scheme matching independent of the device locale.
                            scheme = scheme.toLowerCase(locale);
                            scheme.getClass();
                        }
                    } else {
                        scheme = null;
                    }
                    if (uri != null) {
                        origin = PanoPlatformView.originOf(uri);
                    } else {
                        origin = null;
                    }
                    // By default the URL must match its own origin. A non-blank, parsable
                    // allowedOrigin replaces the expected origin. A blank or unparsable one is
                    // ignored.
                    String expectedOrigin = origin;
                    if (allowedOriginArgument != null) {
                        String nonBlankAllowedOrigin = (StringUtils.isBlank(allowedOriginArgument) ? null : allowedOriginArgument);
                        if (nonBlankAllowedOrigin != null) {
                            try {
                                Uri parse = Uri.parse(nonBlankAllowedOrigin);
                                parse.getClass();
                                parsedAllowedOrigin = PanoPlatformView.originOf(parse);
                            } catch (Throwable parseError) {
                                parsedAllowedOrigin = new Failure(parseError);
                            }
                            if (parsedAllowedOrigin instanceof Failure) {
                                parsedAllowedOrigin = null;
                            }
                            String allowedOrigin = (String) parsedAllowedOrigin;
                            if (allowedOrigin != null) {
                                expectedOrigin = allowedOrigin;
                            }
                        }
                    }
                    // Only non-blank http or https URLs whose origin equals the expected origin
                    // are loaded. Everything else, including a missing URL, gets invalid_url.
                    if (url != null && !StringUtils.isBlank(url) && uri != null && (LogUtil.equal(scheme, "http") || LogUtil.equal(scheme, "https"))) {
                        if (origin != null && expectedOrigin != null && origin.equals(expectedOrigin)) {
                            // The accepted origin is stored before loading starts.
                            panoPlatformView.allowedOrigin = expectedOrigin;
                            webView.loadUrl(url);
                            ((FileCallback) result).success((Object) null);
                            return;
                        }
                    }
                    ((FileCallback) result).error("invalid_url", "全景链接无效或非同源地址", (Object) null);
                    return;
                } else if (LogUtil.equal(method, "reload")) {
                    webView.reload();
                    ((FileCallback) result).success((Object) null);
                    return;
                } else {
                    ((FileCallback) result).notImplemented();
                    return;
                }
            default:
                MapPlatformView mapPlatformView = (MapPlatformView) this.target;
                call.getClass();
                boolean mapDisposed = mapPlatformView.disposed;
                WebView mapWebView = mapPlatformView.webView;
                if (mapDisposed) {
                    ((FileCallback) result).error("disposed", "地图视图已销毁", (Object) null);
                    return;
                }
                String mapMethod = call.method;
                if (mapMethod != null) {
                    // The switch uses String hash codes, and each case rechecks with equals. A
                    // hash collision therefore falls through to notImplemented.
                    switch (mapMethod.hashCode()) {
                        case -1291451643:
                            if (mapMethod.equals("evalJs")) {
                                String script = (String) call.argument("script");
                                // A missing or blank script succeeds without running anything.
                                if (script == null || StringUtils.isBlank(script)) {
                                    ((FileCallback) result).success((Object) null);
                                    return;
                                } else {
                                    mapWebView.evaluateJavascript(script, null);
                                    ((FileCallback) result).success((Object) null);
                                    return;
                                }
                            }
                            break;
                        case 1550283745:
                            if (mapMethod.equals("setHeadingEnabled")) {
                                Boolean enabled = (Boolean) call.argument("enabled");
                                // A missing "enabled" argument disables heading.
                                mapPlatformView.enableHeading = enabled != null ? enabled.booleanValue() : false;
                                mapPlatformView.updateSensorRegistration();
                                HeadingSensorListener headingSensorListener = mapPlatformView.headingListener;
                                // The reply is the listener's registration state after the update,
                                // and false when there is no listener.
                                Boolean registered = headingSensorListener != null ? headingSensorListener.registered : false;
                                ((FileCallback) result).success(registered);
                                return;
                            }
                            break;
                        case 1845255601:
                            if (mapMethod.equals("loadHtml")) {
                                String html = (String) call.argument("html");
                                String baseUrl = (String) call.argument("baseUrl");
                                // Missing or blank HTML is rejected before any state changes.
                                if (html == null || StringUtils.isBlank(html)) {
                                    ((FileCallback) result).error("invalid_html", "缺少地图 HTML 内容", (Object) null);
                                    return;
                                }
                                String baseOrigin = null;
                                if (baseUrl != null) {
                                    String nonBlankBaseUrl = StringUtils.isBlank(baseUrl) ? null : baseUrl;
                                    if (nonBlankBaseUrl != null) {
                                        try {
                                            Uri parsedBaseUrl = Uri.parse(nonBlankBaseUrl);
                                            parsedBaseUrl.getClass();
                                            parsedBaseOrigin = MapPlatformView.originOf(parsedBaseUrl);
                                        } catch (Throwable parseError) {
                                            parsedBaseOrigin = new Failure(parseError);
                                        }
                                        if (!(parsedBaseOrigin instanceof Failure)) {
                                            baseOrigin = (String) parsedBaseOrigin;
                                        }
                                    }
                                }
                                // pendingUrl becomes the base URL's origin, or null when the base
                                // URL is missing, blank or unparsable.
                                mapPlatformView.pendingUrl = baseOrigin;
                                // A blank base URL is passed to the WebView as null.
                                String loadBaseUrl = (baseUrl == null || StringUtils.isBlank(baseUrl)) ? null : baseUrl;
                                mapWebView.loadDataWithBaseURL(loadBaseUrl, html, "text/html", "UTF-8", null);
                                ((FileCallback) result).success((Object) null);
                                return;
                            }
                            break;
                    }
                }
                ((FileCallback) result).notImplemented();
                return;
        }
    }

    @Override
    public final boolean setZoom(float ratio) {
        try {
            BarcodeAnalyzer barcodeAnalyzer = ((ZoomController) this.target).analyzer;
            barcodeAnalyzer.getClass();
            CameraHandle cameraHandle = barcodeAnalyzer.camera;
            // A missing camera returns false. A missing zoom control still returns true.
            if (cameraHandle == null) {
                throw new CameraClosedException();
            }
            ZoomControl zoomControl = cameraHandle.getZoomControl();
            if (zoomControl != null) {
                ((ZoomControlImpl) zoomControl).setZoomRatio(ratio);
            }
            return true;
        } catch (CameraClosedException unused) {
            return false;
        }
    }

    @Override
    public final ListenableFuture apply(Object input) {
        return (ListenableFuture) ((HeadingConsumer) this.target).invoke(input);
    }
}
