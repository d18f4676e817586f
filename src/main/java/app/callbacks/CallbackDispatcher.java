/*
 * Multiplexes several callback interfaces on one object, where kind picks the behaviour and target
 * is cast to whatever type that behaviour needs. The transform path draws a cached watermark
 * bitmap onto a frame canvas through an affine mapping, sharing the static cache in
 * WatermarkRenderer under that renderer's lock. The image-listener path counts frames, feeds a
 * capture node, or forwards the newest image to a sink. The method-call path serves two WebView
 * platform views: a panorama view that loads only http/https URLs matching an expected origin, and
 * a map view that evaluates scripts, toggles heading sensing and loads HTML with a base URL.
 */
package app.callbacks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.webkit.WebView;

import com.elmenix.watchdog.map.HeadingSensorListener;
import com.elmenix.watchdog.map.MapPlatformView;

import imaging.CaptureException;
import cameracore.FrameCounter;
import imaging.CameraImage;
import cameracore.ImageListener;

import androidx.camera.core.Logger;
import kotlin.ranges.RangesKt;

import capture.CaptureFailure;
import capture.RequestInfo;

import capturenode.CaptureNode;

import cameraimpl.ImageReaderProxy;

import channel.ExternalResult;
import channel.MethodResult;

import app.webview.PanoPlatformView;

import rendering.CanvasFrame;

import app.results.Failure;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import app.camera2.CameraController;
import app.camera2.PointMapper;
import app.camera2.WatermarkModel;
import app.camera2.WatermarkPoint;
import app.camera2.WatermarkRenderer;

import java.util.Locale;

/**
 * Each instance serves one role: the methods read kind and cast target accordingly, so a target
 * whose type does not match the kind fails with a ClassCastException when the callback fires.
 */
public final class CallbackDispatcher implements channel.MethodChannelHandler, futureutils.Transform, viewmatch.Attacher, ImageListener {
    // kind selects which callback behaviour this instance provides; target is the object it works on.
    public final int kind;
    public final Object target;

    /**
     * The middle argument is discarded, so this builds the same state as the two-argument
     * constructor, just with the arguments in a different order.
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
    public final Object apply_transform(Object input) {
        Object receiver = this.target;
        switch (this.kind) {
            case 1:
                CameraController cameraController = (CameraController) receiver;
                CanvasFrame canvasFrame = (CanvasFrame) input;
                if (cameraController.released) {
                    return Boolean.FALSE;
                }
                WatermarkRenderer watermarkRenderer = WatermarkRenderer.INSTANCE;
                // The canvas is locked lazily over the whole surface and stored on the frame, so
                // later transforms on the same frame reuse it instead of locking again.
                if (canvasFrame.canvas == null) {
                    canvasFrame.canvas = canvasFrame.surface.lockCanvas(null);
                }
                Canvas canvas = canvasFrame.canvas;
                canvas.getClass();
                WatermarkModel watermarkModel = cameraController.watermark;
                // Locking the renderer singleton serialises access to its static bitmap, cache key
                // and released flag, which every controller shares.
                synchronized (watermarkRenderer) {
                    watermarkModel.getClass();
                    // The canvas is cleared to transparent before any check, so a stale watermark
                    // disappears even when the renderer is released or the frame size is invalid.
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    if (!WatermarkRenderer.released) {
                        Size size = canvasFrame.size;
                        size.getClass();
                        if (size.getWidth() > 0 && size.getHeight() > 0) {
                            // Folds any rotation into 0..359, e.g. -90 gives (-90 + 360) % 360 =
                            // 270 and 450 gives 90 % 360 = 90.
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
                            // Clamping keeps the crop inside the buffer and keeps right >= left
                            // and bottom >= top. For example, with a 1920x1080 buffer, a crop of
                            // (-10, 20, 2000, 1100) becomes (0, 20, 1920, 1080).
                            int clampedLeft = RangesKt.coerceIn(left, 0, width);
                            int clampedTop = RangesKt.coerceIn(top, 0, height);
                            int clampedRight = RangesKt.coerceIn(right, clampedLeft, width);
                            int clampedBottom = RangesKt.coerceIn(bottom, clampedTop, height);
                            // A crop must be wider and taller than one pixel; a 1x1 or empty crop
                            // falls back to the full buffer at origin (0, 0).
                            boolean validCrop = clampedRight - clampedLeft > 1 && clampedBottom - clampedTop > 1;
                            // The mapper takes the crop origin and size plus rotation and
                            // mirroring; the display size drawn below is whatever it reports, not
                            // the buffer size.
                            PointMapper pointMapper = new PointMapper(validCrop ? clampedLeft : 0, validCrop ? clampedTop : 0, validCrop ? clampedRight - clampedLeft : width, validCrop ? clampedBottom - clampedTop : height, (rotation % 360 + 360) % 360, mirrored);
                            if (!(pointMapper.displayWidth <= 0 || pointMapper.displayHeight <= 0)) {
                                StringBuilder sb = new StringBuilder();
                                sb.append(pointMapper.displayWidth);
                                sb.append('x');
                                sb.append(pointMapper.displayHeight);
                                sb.append('|');
                                sb.append(watermarkModel.hashCode());
                                // The key combines the display size and the model's hashCode, e.g.
                                // "1080x1920|12345". The badge is re-rendered only when either
                                // part changes, so a model change that leaves hashCode unchanged
                                // is not redrawn.
                                String cacheKey = sb.toString();
                                Bitmap bitmap = WatermarkRenderer.badgeBitmap;
                                if (bitmap == null || !cacheKey.equals(WatermarkRenderer.cachedText)) {
                                    // The new badge is fully drawn before the previous bitmap is
                                    // recycled and replaced, all while the lock is held, so no
                                    // other frame can draw a recycled bitmap.
                                    Bitmap badge = Bitmap.createBitmap(pointMapper.displayWidth, pointMapper.displayHeight, Bitmap.Config.ARGB_8888);
                                    badge.getClass();
                                    Canvas bitmapCanvas = new Canvas(badge);
                                    watermarkRenderer.drawWatermark(bitmapCanvas, watermarkModel, new RectF(0.0f, 0.0f, (float) pointMapper.displayWidth, (float) pointMapper.displayHeight), false);
                                    Bitmap previousBitmap = WatermarkRenderer.badgeBitmap;
                                    if (previousBitmap != null) {
                                        previousBitmap.recycle();
                                    }
                                    WatermarkRenderer.badgeBitmap = badge;
                                    WatermarkRenderer.cachedText = cacheKey;
                                    bitmap = badge;
                                }
                                // Three source corners (top-left, top-right, bottom-left of the
                                // badge) and their mapped positions define an affine matrix, which
                                // carries the crop offset, rotation and mirroring onto the buffer.
                                // If setPolyToPoly fails, nothing is drawn.
                                Matrix matrix = new Matrix();
                                float[] sourcePoints = {0.0f, 0.0f, (float) pointMapper.displayWidth, 0.0f, 0.0f, (float) pointMapper.displayHeight};
                                WatermarkPoint topLeft = pointMapper.mapPoint(0.0f, 0.0f);
                                WatermarkPoint topRight = pointMapper.mapPoint((float) pointMapper.displayWidth, 0.0f);
                                WatermarkPoint bottomLeft = pointMapper.mapPoint(0.0f, (float) pointMapper.displayHeight);
                                if (matrix.setPolyToPoly(sourcePoints, 0, new float[]{topLeft.pointX, topLeft.pointY, topRight.pointX, topRight.pointY, bottomLeft.pointX, bottomLeft.pointY}, 0, 3)) {
                                    // compareAndSet on the shared flag limits this diagnostic to
                                    // the first successful draw across all instances.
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
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public final boolean isInstanceOfAny(View view) {
        Object classes = this.target;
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
                // Only the increment is guarded by the counter's lock; handleFrame runs outside
                // it.
                synchronized (frameCounter.lock) {
                    frameCounter.frameCount++;
                }
                frameCounter.handleFrame(imageReaderProxy);
                return;
            case 15:
                CaptureNode captureNode = (CaptureNode) receiver;
                try {
                    // A null image is not an error by itself: it is reported as capture failure
                    // code 2 only when a request is current, and otherwise ignored.
                    CameraImage imageFrame = imageReaderProxy.acquireLatestImage();
                    StringBuilder sb = new StringBuilder("OnImageAvailableListener: mCurrentRequest ID = ");
                    RequestInfo requestInfo = (RequestInfo) captureNode.currentRequest;
                    sb.append(requestInfo == null ? null : Integer.valueOf(requestInfo.id));
                    sb.append(", image.isNull = ");
                    sb.append(imageFrame == null);
                    Logger.d("CaptureNode", sb.toString());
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
                // Default kind: target must be an ImageSink. A null image is skipped, and an
                // acquire failure is only logged, and only when logging is enabled, without the
                // exception.
                imageReaderProxy.getClass();
                try {
                    CameraImage latestFrame = imageReaderProxy.acquireLatestImage();
                    if (latestFrame != null) {
                        ((ImageSink) receiver).consumer.process(latestFrame);
                    }
                    return;
                } catch (IllegalStateException e) {
                    if (Logger.isLoggable()) {
                        Log.e("CXCP", "Failed to acquire latest image");
                    }
                    return;
                }
        }
    }

    @Override
    public final void onMethodCall(ExternalResult call, MethodResult result) {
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
                // The disposed check comes first, so no WebView call is made after disposal.
                if (disposed) {
                    result.error("disposed", "全景视图已销毁", null);
                    return;
                }
                String method = call.method;
                if (Intrinsics.areEqual(method, "loadUrl")) {
                    String rawUrl = (String) call.argument("url");
                    // Both arguments are trimmed and are null when absent; the trimmed URL is the
                    // one parsed and loaded.
                    String url = rawUrl == null ? null : StringsKt.trim((CharSequence) rawUrl).toString();
                    String rawAllowedOrigin = (String) call.argument("allowedOrigin");
                    String allowedOriginArgument = rawAllowedOrigin == null ? null : StringsKt.trim((CharSequence) rawAllowedOrigin).toString();
                    Uri uri;
                    // A parse error is wrapped in Failure and then turned into a null uri, so bad
                    // input ends in the invalid_url error instead of an exception.
                    if (url != null) {
                        try {
                            parsedUri = Uri.parse(url);
                        } catch (Throwable parseError) {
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
                        // Lowercasing with Locale.ROOT lets "HTTPS" pass the scheme check
                        // regardless of the device locale.
                        scheme = uri.getScheme();
                        if (scheme != null) {
                            Locale locale = Locale.ROOT;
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
                    // The expected origin defaults to the URL's own origin and is replaced only by
                    // a non-blank, parseable allowedOrigin with a non-null origin. Without
                    // allowedOrigin, the equality check reduces to the origin being computable.
                    String expectedOrigin = origin;
                    if (allowedOriginArgument != null) {
                        String nonBlankAllowedOrigin = (StringsKt.isBlank(allowedOriginArgument) ? null : allowedOriginArgument);
                        if (nonBlankAllowedOrigin != null) {
                            try {
                                Uri allowedOriginUri = Uri.parse(nonBlankAllowedOrigin);
                                allowedOriginUri.getClass();
                                parsedAllowedOrigin = PanoPlatformView.originOf(allowedOriginUri);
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
                    // Loading needs a non-blank, parsed http/https URL whose origin equals the
                    // expected one. For example, a URL on one host with allowedOrigin naming
                    // another host gets invalid_url, and so do ftp URLs.
                    if (url != null && !StringsKt.isBlank(url) && uri != null && (Intrinsics.areEqual(scheme, "http") || Intrinsics.areEqual(scheme, "https"))) {
                        if (origin != null && expectedOrigin != null && origin.equals(expectedOrigin)) {
                            // The accepted origin is recorded on the view before the load starts.
                            panoPlatformView.allowedOrigin = expectedOrigin;
                            webView.loadUrl(url);
                            result.success(null);
                            return;
                        }
                    }
                    result.error("invalid_url", "全景链接无效或非同源地址", null);
                    return;
                } else if (Intrinsics.areEqual(method, "reload")) {
                    // Reload performs no origin check and reuses whatever page is currently
                    // loaded.
                    webView.reload();
                    result.success(null);
                    return;
                } else {
                    result.notImplemented();
                    return;
                }
            default:
                MapPlatformView mapPlatformView = (MapPlatformView) this.target;
                call.getClass();
                boolean mapDisposed = mapPlatformView.disposed;
                WebView mapWebView = mapPlatformView.webView;
                if (mapDisposed) {
                    result.error("disposed", "地图视图已销毁", null);
                    return;
                }
                String mapMethod = call.method;
                if (mapMethod != null) {
                    // The switch on hashCode only narrows the choice, and equals confirms the
                    // name. A hash match with a different name, an unknown method or a null method
                    // all end at notImplemented.
                    switch (mapMethod.hashCode()) {
                        case -1291451643:
                            if (mapMethod.equals("evalJs")) {
                                String script = (String) call.argument("script");
                                // A missing or blank script counts as success without running
                                // anything. The null callback discards the script's return value.
                                if (script == null || StringsKt.isBlank(script)) {
                                    result.success(null);
                                    return;
                                } else {
                                    mapWebView.evaluateJavascript(script, null);
                                    result.success(null);
                                    return;
                                }
                            }
                            break;
                        case 1550283745:
                            if (mapMethod.equals("setHeadingEnabled")) {
                                Boolean enabled = (Boolean) call.argument("enabled");
                                // A missing enabled argument means false. The reply reports
                                // whether the heading listener is registered after
                                // updateSensorRegistration, and false when there is no listener.
                                mapPlatformView.enableHeading = enabled != null ? enabled.booleanValue() : false;
                                mapPlatformView.updateSensorRegistration();
                                HeadingSensorListener headingSensorListener = mapPlatformView.headingListener;
                                Boolean registered = headingSensorListener != null ? headingSensorListener.registered : false;
                                result.success(registered);
                                return;
                            }
                            break;
                        case 1845255601:
                            if (mapMethod.equals("loadHtml")) {
                                String html = (String) call.argument("html");
                                String baseUrl = (String) call.argument("baseUrl");
                                // HTML is required; on this error, allowedOrigin and the loaded
                                // page stay unchanged.
                                if (html == null || StringsKt.isBlank(html)) {
                                    result.error("invalid_html", "缺少地图 HTML 内容", null);
                                    return;
                                }
                                String baseOrigin = null;
                                if (baseUrl != null) {
                                    String nonBlankBaseUrl = StringsKt.isBlank(baseUrl) ? null : baseUrl;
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
                                // allowedOrigin becomes the base URL's origin, or null when the base
                                // URL is missing, blank or unparsable.
                                mapPlatformView.allowedOrigin = baseOrigin;
                                // The raw base URL, untrimmed, is passed to the WebView when
                                // non-blank, otherwise null. allowedOrigin is already updated
                                // before the load starts.
                                String loadBaseUrl = (baseUrl == null || StringsKt.isBlank(baseUrl)) ? null : baseUrl;
                                mapWebView.loadDataWithBaseURL(loadBaseUrl, html, "text/html", "UTF-8", null);
                                result.success(null);
                                return;
                            }
                            break;
                    }
                }
                result.notImplemented();
                return;
        }
    }
}
