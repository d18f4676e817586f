// Stand-in for the Flutter embedding's PlatformViewFactory (the Flutter engine can't be had here).
package io.flutter.plugin.platform;

import android.content.Context;
import io.flutter.plugin.common.MessageCodec;

public abstract class PlatformViewFactory {
    /** The messenger stand-in passes creation arguments as they are, so the codec is not kept. */
    public PlatformViewFactory(MessageCodec<Object> createArgsCodec) {
    }

    public abstract PlatformView create(Context context, int viewId, Object args);
}
