/*
 * Creates the Flutter platform view for one kind: a panorama or map WebView sharing a messenger,
 * or a camera view bound to a WatchdogPlugin. Creation args are decoded with StandardMessageCodec,
 * and any non-Map value is passed on as null.
 */
package app.webview;

import android.content.Context;

import app.camera.EventChannelSink;
import app.camera2.CameraPlatformView;
import app.camera2.WatchdogPlugin;

import com.elmenix.watchdog.map.MapPlatformView;

import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

import app.channel.BinaryMessenger;

import io.flutter.plugin.common.StandardMessageCodec;

/**
 * owner must match kind: a messenger for 0 and 1, and a WatchdogPlugin for any other
 * kind.
 */
public final class PlatformViewFactory extends io.flutter.plugin.platform.PlatformViewFactory {
    // 0: panorama view, 1: map view, 2: camera view
    public int kind;
    public Object owner;

    public PlatformViewFactory(BinaryMessenger messenger, int kind) {
        this();
        this.kind = kind;
        this.owner = messenger;
    }

    /**
     * Leaves kind at 0 and owner null until a caller sets them.
     */
    public PlatformViewFactory() {
        super(StandardMessageCodec.INSTANCE);
    }

    /**
     * Kind 2 falls into the default branch of create.
     */
    public PlatformViewFactory(WatchdogPlugin plugin) {
        this();
        this.kind = 2;
        this.owner = plugin;
    }

    @Override
    public final PlatformView create(final Context context, final int viewId, final Object args) {
        switch (kind) {
            case 0: {
                Map creationParams = args instanceof Map ? (Map) args : null;
                return new PanoPlatformView(context, (BinaryMessenger) this.owner, viewId, creationParams);
            }
            case 1: {
                Map creationParams = args instanceof Map ? (Map) args : null;
                return new MapPlatformView(context, (BinaryMessenger) this.owner, viewId, creationParams);
            }
            default: {
                // The new camera view is stored in plugin.cameraView, replacing the one from any
                // earlier create.
                WatchdogPlugin plugin = (WatchdogPlugin) this.owner;
                Map creationParams = args instanceof Map ? (Map) args : null;
                return plugin.cameraView = new CameraPlatformView(context, creationParams,
                        new EventChannelSink(plugin));
            }
        }
    }
}
