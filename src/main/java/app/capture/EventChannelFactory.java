package app.capture;

import android.content.Context;

import io.flutter.plugin.common.StandardMessageCodec;

import java.util.Map;

public final class EventChannelFactory {
    public final StandardMessageCodec codec;
    public final WatchdogPlugin host;

    public EventChannelFactory(WatchdogPlugin plugin) {
        this.host = plugin;
        this.codec = StandardMessageCodec.INSTANCE;
    }

    public final CameraPreviewHolder createChannel(Context context, Object obj) {
        context.getClass();
        WatchdogPlugin plugin = this.host;
        int i = 0;
        // A non-Map creation argument becomes null. The holder is also stored on the plugin, and
        // its callback is bound to the plugin's emit(Map).
        CameraPreviewHolder cameraPreviewHolder = new CameraPreviewHolder(context, obj instanceof Map ? (Map) obj : null, new a0.v_2(1, this.host, WatchdogPlugin.class, "emit", "emit(Ljava/util/Map;)V", i, i, 1));
        plugin.cameraView = cameraPreviewHolder;
        return cameraPreviewHolder;
    }
}
