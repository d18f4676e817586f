package com.elmenix.watchdog.map;

import app.camera2.CameraTaskRunner;

import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import kotlin.text.StringsKt;

@Keep
final class WatchdogMapPlatformView$JsBridge {
    final MapPlatformView platformView;

    public WatchdogMapPlatformView$JsBridge(MapPlatformView platformView) {
        this.platformView = platformView;
    }

    /**
     * Runs on a WebView background thread, so work is posted to the main handler. After dispose,
     * null and blank messages are dropped.
     */
    @JavascriptInterface
    @Keep
    public final void postMessage(String str) {
        if (this.platformView.disposed) {
            return;
        }
        if (str != null && !StringsKt.isBlank(str)) {
            this.platformView.mainHandler.post(new CameraTaskRunner(8, this.platformView, str));
        }
    }
}
