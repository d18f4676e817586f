/*
 * Applies per-view WebView rules for a panorama view (kind 0) and a map view (kind 1), both keyed
 * on the owner's allowedOrigin. For the panorama it blocks subresources and navigations outside
 * http or https on that origin, except blob, data and about:blank; for the map only main-frame
 * navigations are checked. Panorama page starts and finishes, and load errors of both, become
 * small JSON strings posted on the owner's mainHandler as CameraTaskRunner tasks, code 6 for the
 * panorama and 8 for the map, only while the owner is not disposed.
 */
package app.webview;

import app.camera2.CameraTaskRunner;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elmenix.watchdog.map.MapPlatformView;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * One client serves several owners. kind selects the behaviour, and owner must be the type that
 * kind casts it to, or the callbacks throw ClassCastException. Any other kind uses the defaults.
 */
public final class WatchdogWebViewClient extends WebViewClient {
    // 0: panorama view, 1: map view
    public final int kind;
    public final Object owner;

    public WatchdogWebViewClient(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
        switch (kind) {
            // Returning null lets the WebView load the request itself, while forbiddenResponse
            // answers with an empty 403, so nothing is fetched unless one of the pass cases below
            // matches.
            case 0: {
                PanoPlatformView owner = (PanoPlatformView) this.owner;
                // A null request, URL or scheme is treated as not allowed.
                if (request == null) return PanoPlatformView.forbiddenResponse(owner);
                Uri uri = request.getUrl();
                if (uri == null) return PanoPlatformView.forbiddenResponse(owner);
                String scheme = uri.getScheme();
                if (scheme == null) return PanoPlatformView.forbiddenResponse(owner);
                String lowerScheme = scheme.toLowerCase(Locale.ROOT);
                // blob, data and about:blank carry no remote origin and always pass; about:blank
                // is also what dispose loads.
                if (lowerScheme.equals("blob")
                        || lowerScheme.equals("data")
                        || Intrinsics.areEqual(uri.toString(), "about:blank")) return null;
                if (lowerScheme.equals("http") || lowerScheme.equals("https")) {
                    String origin = PanoPlatformView.originOf(uri);
                    String allowed = owner.allowedOrigin;
                    if (allowed == null
                            || origin == null
                            || !Intrinsics.areEqual(origin, allowed)) {
                        return PanoPlatformView.forbiddenResponse(owner);
                    }
                    return null;
                }
                // Any other scheme, such as file or content, is refused.
                return PanoPlatformView.forbiddenResponse(owner);
            }
            // The map view and any other kind do no filtering here.
            default:
                return super.shouldInterceptRequest(view, request);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
        switch (kind) {
            // Returning true cancels the navigation and false lets it proceed; a main-frame
            // about:blank always proceeds, while a subframe about:blank, like any other URL, needs
            // an http or https URL on allowedOrigin.
            case 0: {
                PanoPlatformView owner = (PanoPlatformView) this.owner;
                if (request == null) return true;
                Uri uri = request.getUrl();
                if (uri == null) return true;
                String url = uri.toString();
                boolean mainFrame = request.isForMainFrame();
                if (!mainFrame || !url.equals("about:blank")) {
                    String scheme = uri.getScheme();
                    String lowerScheme = scheme != null ? scheme.toLowerCase(Locale.ROOT) : null;
                    // A null scheme leaves lowerScheme null and falls into the refusal below.
                    if (Intrinsics.areEqual(lowerScheme, "http") || Intrinsics.areEqual(lowerScheme, "https")) {
                        String origin = PanoPlatformView.originOf(uri);
                        String allowed = owner.allowedOrigin;
                        if (allowed == null
                                || origin == null
                                || !Intrinsics.areEqual(origin, allowed)) {
                            return true;
                        }
                    } else {
                        return true;
                    }
                }
                return false;
            }
            case 1: {
                MapPlatformView owner = (MapPlatformView) this.owner;
                if (request == null) return true;
                Uri uri = request.getUrl();
                if (uri == null) return true;
                // Only main-frame navigations are checked for the map; subframe navigations are
                // all allowed, and a null allowedOrigin blocks every main-frame URL except
                // about:blank.
                if (request.isForMainFrame()) {
                    String url = uri.toString();
                    if (!url.equals("about:blank")) {
                        String allowed = owner.allowedOrigin;
                        // Unlike the panorama rule, the scheme is not checked here; the URL passes
                        // only when MapPlatformView.originOf equals allowedOrigin.
                        if (allowed == null || !Intrinsics.areEqual(MapPlatformView.originOf(uri), allowed)) {
                            return true;
                        }
                    }
                }
                return false;
            }
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (kind) {
            case 0: {
                PanoPlatformView owner = (PanoPlatformView) this.owner;
                // about:blank is skipped, so loading the blank page sends no pageStarted event.
                if (!owner.disposed && !Intrinsics.areEqual(url, "about:blank")) {
                    owner.mainHandler.post(new CameraTaskRunner(6, owner, "{\"type\":\"pageStarted\"}"));
                }
                return;
            }
            default:
                super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        switch (kind) {
            case 0: {
                PanoPlatformView owner = (PanoPlatformView) this.owner;
                // The event is posted rather than sent from this callback, so it runs later on the
                // main looper, where dispose can still drop it.
                if (!owner.disposed && !Intrinsics.areEqual(url, "about:blank")) {
                    owner.mainHandler.post(new CameraTaskRunner(6, owner, "{\"type\":\"pageFinished\"}"));
                }
                return;
            }
            default:
                super.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        switch (kind) {
            case 0: {
                PanoPlatformView owner = (PanoPlatformView) this.owner;
                if (owner.disposed) return;
                // Subresource errors are ignored; only a failed main-frame load is reported.
                if (request == null || !request.isForMainFrame()) return;
                CharSequence desc = error != null ? error.getDescription() : null;
                String message = desc != null ? desc.toString() : null;
                String text;
                // Example: a description of a"b becomes {"type":"loadError","message":"a\"b"}.
                if (message == null) {
                    text = "360\u00b0 \u5168\u666f\u9875\u9762\u52a0\u8f7d\u5931\u8d25";
                } else {
                    // A missing or blank description falls back to the built-in message.
                    text = StringsKt.isBlank(message) ? null : message;
                    if (text == null) text = "360\u00b0 \u5168\u666f\u9875\u9762\u52a0\u8f7d\u5931\u8d25";
                }
                String escaped = escapeJson(text);
                String json = "{\"type\":\"loadError\",\"message\":" + escaped + "}";
                owner.mainHandler.post(new CameraTaskRunner(6, owner, json));
                return;
            }
            case 1: {
                MapPlatformView owner = (MapPlatformView) this.owner;
                if (owner.disposed) return;
                if (request == null || !request.isForMainFrame()) return;
                CharSequence desc = error != null ? error.getDescription() : null;
                String message = desc != null ? desc.toString() : null;
                String text;
                if (message == null) {
                    text = "\u5730\u56fe\u89c6\u56fe\u52a0\u8f7d\u5931\u8d25";
                } else {
                    text = StringsKt.isBlank(message) ? null : message;
                    if (text == null) text = "\u5730\u56fe\u89c6\u56fe\u52a0\u8f7d\u5931\u8d25";
                }
                String escaped = escapeJson(text);
                String json = "{\"type\":\"loadError\",\"message\":" + escaped + "}";
                owner.mainHandler.post(new CameraTaskRunner(8, owner, json));
                return;
            }
            default:
                super.onReceivedError(view, request, error);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (kind) {
            case 0: {
                // The handler is cancelled before the disposed check, so a certificate error
                // always aborts the load, even after dispose.
                if (handler != null) {
                    handler.cancel();
                }
                PanoPlatformView owner = (PanoPlatformView) this.owner;
                if (owner.disposed) return;
                // The message is a fixed JSON literal, so it does not go through escapeJson.
                owner.mainHandler.post(new CameraTaskRunner(6, owner,
                        "{\"type\":\"loadError\",\"message\":\"\u5b89\u5168\u8bc1\u4e66\u6821\u9a8c\u5931\u8d25\uff0c\u5df2\u7ec8\u6b62\u52a0\u8f7d\"}"));
                return;
            }
            default:
                super.onReceivedSslError(view, handler, error);
        }
    }

    // Quotes the text as a JSON string, escaping tabs, line breaks, quotes and backslashes.
    private static String escapeJson(String text) {
        // Capacity covers the text plus the two quotes. Example: say "hi" followed by a line break
        // becomes "say \"hi\"\n" with the surrounding quotes; other characters, including other
        // control characters, are copied as they are.
        StringBuilder builder = new StringBuilder(text.length() + 2);
        builder.append('"');
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\t':
                    builder.append("\\t");
                    break;
                case '\n':
                    builder.append("\\n");
                    break;
                case '\r':
                    builder.append("\\r");
                    break;
                case '"':
                    builder.append("\\\"");
                    break;
                case '\\':
                    builder.append("\\\\");
                    break;
                default:
                    builder.append(c);
            }
        }
        return builder.append('"').toString();
    }
}
