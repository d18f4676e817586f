/*
 * Hosts a WebView as a Flutter platform view, with a JavaScript bridge, a WebViewClient and a
 * per-view method channel, and drives the heading sensor from it. updateSensorRegistration decides
 * registration and runs from the constructor and from the attach listener. It registers only while
 * the view is not disposed, heading is enabled and the WebView is attached to a window; otherwise
 * it stops the listener. dispose tears everything down once and leaves later calls inert.
 */
package com.elmenix.watchdog.map;

import app.camera.HeadingConsumer;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.webview.WatchdogWebViewClient;

import io.flutter.plugin.platform.PlatformView;

import app.results.Failure;

import java.util.Locale;
import java.util.Map;

import app.callbacks.CallbackDispatcher;

import app.naming.ChannelNames;

import app.channel.BinaryMessenger;
import app.channel.MethodChannelWrapper;

public final class MapPlatformView implements PlatformView {
    public final WebView webView;
    public final MethodChannelWrapper channel;
    public final Context context;
    public final Handler mainHandler;

    public final AttachStateListener attachListener;
    /**
     * disposed makes dispose run only once and blocks any later registration.
     */
    public boolean disposed;

    /**
     * Read from creationParams; it is false when the key is missing or its value is not a Boolean.
     */
    public boolean enableHeading;
    public String allowedOrigin;
    /**
     * Created lazily by updateSensorRegistration and set to null by dispose.
     */
    public HeadingSensorListener headingListener;

    public MapPlatformView(Context context, BinaryMessenger messenger, int viewId, Map<String, ? extends Object> creationParams) {
        this.context = context;
        this.channel = new MethodChannelWrapper(messenger, ChannelNames.withId(viewId, "watchdog/amap_view_"));
        this.mainHandler = new Handler(Looper.getMainLooper());
        Object enableArg = creationParams != null ? creationParams.get("enableHeading") : null;
        Boolean enable = enableArg instanceof Boolean ? (Boolean) enableArg : null;
        this.enableHeading = enable != null ? enable.booleanValue() : false;
        WebView webView = new WebView(context);
        // backgroundColor must be a Number, whose int value is used as an ARGB color; anything
        // else falls back to black.
        Object colorArg = creationParams != null ? creationParams.get("backgroundColor") : null;
        Number number = colorArg instanceof Number ? (Number) colorArg : null;
        webView.setBackgroundColor(number != null ? number.intValue() : Color.BLACK);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // File and content URL access are switched off, while JavaScript stays on, which the
        // bridge added below needs.
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.addJavascriptInterface(new MapJsBridge(this), "WatchdogMapBridge");
        webView.setWebViewClient(new WatchdogWebViewClient(this, 1));
        this.webView = webView;
        this.attachListener = new AttachStateListener(this);
        this.webView.addOnAttachStateChangeListener(this.attachListener);
        this.channel.setHandler(new CallbackDispatcher(this, 5));
        // The new WebView is not yet attached to a window, so this call returns without creating a
        // listener; registration happens when the attach listener fires.
        updateSensorRegistration();
    }

    public static String originOf(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null) {
            return null;
        }
        Locale locale = Locale.ROOT;
        String lowerScheme = scheme.toLowerCase(locale);
        String host = uri.getHost();
        if (host == null) {
            return null;
        }
        String lowerHost = host.toLowerCase(locale);
        int port = uri.getPort();
        if (port == -1) {
            return lowerScheme + "://" + lowerHost;
        }
        return lowerScheme + "://" + lowerHost + ":" + port;
    }

    public final void updateSensorRegistration() {
        // If any of the three conditions fails, an existing listener is stopped but kept, so a
        // later attach can register the same instance again.
        if (this.disposed || !this.enableHeading || !this.webView.isAttachedToWindow()) {
            HeadingSensorListener listener = this.headingListener;
            if (listener != null) {
                listener.stopListening();
                return;
            }
            return;
        }
        HeadingSensorListener sensorListener = this.headingListener;
        if (sensorListener == null) {
            sensorListener = new HeadingSensorListener(this.context, new HeadingConsumer(this, 2));
            this.headingListener = sensorListener;
        }
        Sensor rotationVectorSensor = sensorListener.rotationVectorSensor;
        Sensor accelerometer = sensorListener.accelerometer;
        Sensor magnetometer = sensorListener.magnetometer;
        SensorManager sensorManager = sensorListener.sensorManager;
        // Without a sensor manager, or without either the rotation vector sensor or a complete
        // accelerometer and magnetometer pair, nothing can be registered.
        if (sensorManager == null || (rotationVectorSensor == null && (accelerometer == null || magnetometer == null))) {
            return;
        }
        // Repeated attach events or calls do not register the listener twice.
        if (sensorListener.registered) {
            return;
        }
        // Clears the smoothing state, the sample flags and flat before a fresh registration, so no
        // reading from an earlier session carries over.
        sensorListener.smoothingState.smoothedHeading = null;
        sensorListener.smoothingState.emittedHeading = null;
        sensorListener.smoothingState.emittedAt = null;
        sensorListener.accelReceived = false;
        sensorListener.magReceived = false;
        sensorListener.flat = false;
        // Prefer the rotation vector sensor; fall back to accelerometer plus magnetometer.
        if (rotationVectorSensor != null) {
            Object result;
            try {
                // A false result or an exception falls through to the accelerometer pair.
                result = sensorManager.registerListener(sensorListener, rotationVectorSensor, SensorManager.SENSOR_DELAY_UI);
            } catch (Throwable th) {
                result = new Failure(th);
            }
            if (result instanceof Failure) {
                result = false;
            }
            // rotationVectorMode is set together with registered because onSensorChanged uses it
            // to choose which event types to accept.
            if (((Boolean) result).booleanValue()) {
                sensorListener.rotationVectorMode = true;
                sensorListener.registered = true;
                return;
            }
        }
        if (accelerometer == null || magnetometer == null) {
            return;
        }
        Object accelResult;
        try {
            accelResult = sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        } catch (Throwable th) {
            accelResult = new Failure(th);
        }
        if (accelResult instanceof Failure) {
            accelResult = false;
        }
        boolean accelRegistered = ((Boolean) accelResult).booleanValue();
        boolean magRegistered;
        // The magnetometer is tried only if the accelerometer registered.
        if (accelRegistered) {
            Object magResult;
            try {
                magResult = sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_UI);
            } catch (Throwable th) {
                magResult = new Failure(th);
            }
            if (magResult instanceof Failure) {
                magResult = false;
            }
            magRegistered = ((Boolean) magResult).booleanValue();
        } else {
            magRegistered = false;
        }
        // Both registrations must succeed; otherwise every registration of this listener is
        // undone, leaving registered false so the next call tries again.
        if (accelRegistered && magRegistered) {
            sensorListener.rotationVectorMode = false;
            sensorListener.registered = true;
        } else {
            try {
                sensorManager.unregisterListener(sensorListener);
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public final void dispose() {
        if (this.disposed) {
            return;
        }
        // With disposed set and enableHeading cleared, any later updateSensorRegistration, such as
        // from a pending attach event, stops the listener instead of registering it.
        this.disposed = true;
        this.enableHeading = false;
        HeadingSensorListener listener = this.headingListener;
        if (listener != null) {
            listener.stopListening();
        }
        this.headingListener = null;
        try {
            this.webView.removeOnAttachStateChangeListener(this.attachListener);
        } catch (Throwable ignored) {
        }
        // Clearing the channel handler drops incoming method calls, and
        // removeCallbacksAndMessages(null) discards everything still queued on mainHandler.
        this.channel.setHandler(null);
        this.mainHandler.removeCallbacksAndMessages(null);
        try {
            // Each teardown step has its own try, so one failure does not skip the rest. The
            // bridge is removed before about:blank loads, and the WebView is emptied and then
            // destroyed last.
            this.webView.removeJavascriptInterface("WatchdogMapBridge");
        } catch (Throwable ignored) {
        }
        try {
            this.webView.stopLoading();
        } catch (Throwable ignored) {
        }
        try {
            this.webView.loadUrl("about:blank");
        } catch (Throwable ignored) {
        }
        try {
            this.webView.removeAllViews();
        } catch (Throwable ignored) {
        }
        try {
            this.webView.destroy();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final View getView() {
        return this.webView;
    }
}
