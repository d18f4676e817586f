/*
 * Receives messages from the map page's JavaScript and hands each non-blank one, together with the
 * owning view, to a task posted on that view's main handler.
 */
package com.elmenix.watchdog.map;

import app.camera2.CameraTaskRunner;

import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import kotlin.text.StringsKt;

@Keep
final class MapJsBridge {
    /**
     * Shared with the owning view; every call reads its disposed flag and main handler, so the
     * view must set both before the page can call in.
     */
    final MapPlatformView platformView;

    public MapJsBridge(MapPlatformView platformView) {
        this.platformView = platformView;
    }

    /**
     * Runs on a WebView background thread, so work is posted to the main handler. After dispose,
     * null and blank messages are dropped.
     */
    @JavascriptInterface
    @Keep
    public final void postMessage(String message) {
        if (this.platformView.disposed) {
            return;
        }
        if (message != null && !StringsKt.isBlank(message)) {
            this.platformView.mainHandler.post(new CameraTaskRunner(8, this.platformView, message));
        }
    }
}
