/*
 * Wraps a WebView as a Flutter platform view for a panorama page, with a method channel whose name
 * is built from viewId. A WatchdogWebViewClient of kind 0 filters requests and navigations against
 * allowedOrigin and posts page events on mainHandler while disposed is false; dispose detaches the
 * channel, drops pending posts and destroys the WebView.
 */
package app.webview;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import io.flutter.plugin.platform.PlatformView;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import app.callbacks.CallbackDispatcher;

import app.naming.ChannelNames;

import app.channel.BinaryMessenger;
import app.channel.MethodChannelWrapper;

public final class PanoPlatformView implements PlatformView {
    public final WebView webView;
    public final MethodChannelWrapper channel;
    public final Handler mainHandler;
    /**
     * Set by dispose; the client checks it before posting events, so none are sent after teardown.
     */
    public boolean disposed;
    /**
     * Compared exactly with originOf results; while null every http or https request and
     * navigation is refused.
     */
    public String allowedOrigin;

    public PanoPlatformView(Context context, BinaryMessenger messenger, int viewId, Map<String, ?> creationParams) {
        this.channel = new MethodChannelWrapper(messenger, ChannelNames.withId(viewId, "watchdog/pano_view_"));
        this.mainHandler = new Handler(Looper.getMainLooper());
        WebView webView = new WebView(context);
        Object bg = creationParams != null ? creationParams.get("backgroundColor") : null;
        // Any Number is accepted and narrowed by intValue, so an ARGB value sent as a Long keeps
        // its low 32 bits; a missing or non-numeric value uses the fixed dark default.
        int bgColor = (bg instanceof Number) ? ((Number) bg).intValue() : Color.parseColor("#0C0F14");
        webView.setBackgroundColor(bgColor);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // File and content URLs are blocked here and in the client, which only lets through http,
        // https, blob, data and about:blank.
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);

        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        settings.setGeolocationEnabled(false);
        settings.setDatabaseEnabled(false);
        settings.setSaveFormData(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(true);
        }

        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        webView.setWebViewClient(new WatchdogWebViewClient(this, 0));
        this.webView = webView;

        channel.setHandler(new CallbackDispatcher(this, 2));
    }

    // Empty 403 response for requests that are not allowed.
    public static final WebResourceResponse forbiddenResponse(PanoPlatformView owner) {
        // A new empty body is built per call, so no stream is shared between responses.
        byte[] bytes = new byte[0];
        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
        Map<String, String> headers = Collections.emptyMap();
        return new WebResourceResponse("text/plain", "utf-8", 403, "Forbidden", headers, stream);
    }

    // scheme://host[:port] in lower case, without default ports; null without scheme or host.
    public static String originOf(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme != null) {
            Locale locale = Locale.ROOT;
            String lowerScheme = scheme.toLowerCase(locale);
            String host = uri.getHost();
            if (host != null) {
                String lowerHost = host.toLowerCase(locale);
                int port = uri.getPort();
                // && binds tighter than ||, so this is true only for http with 80 or https with
                // 443; a port of -1 means the URI has none.
                boolean defaultPort = lowerScheme.equals("http") && port == 80 || lowerScheme.equals("https") && port == 443;
                if (port != -1 && !defaultPort) {
                    return lowerScheme + "://" + lowerHost + ":" + port;
                }
                return lowerScheme + "://" + lowerHost;
            }
        }
        return null;
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public void dispose() {
        WebView view = webView;
        // Repeated calls return here, so the teardown runs once.
        if (disposed) {
            return;
        }
        disposed = true;

        // The channel handler and queued main-thread posts are removed first, so no call or event
        // reaches a view that is being destroyed.
        channel.setHandler(null);
        mainHandler.removeCallbacksAndMessages(null);
        // Each step has its own try so one failure does not skip the rest; destroy comes last
        // because the WebView cannot be used after it.
        try { view.stopLoading(); } catch (Throwable ignored) {}
        try { view.loadUrl("about:blank"); } catch (Throwable ignored) {}
        try { view.clearHistory(); } catch (Throwable ignored) {}
        try { view.clearCache(false); } catch (Throwable ignored) {}
        try { view.removeAllViews(); } catch (Throwable ignored) {}
        try { view.destroy(); } catch (Throwable ignored) {}
    }
}
