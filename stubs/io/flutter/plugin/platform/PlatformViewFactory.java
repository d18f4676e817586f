// Stand-in for the Flutter embedding's PlatformViewFactory (the Flutter engine can't be had here).
package io.flutter.plugin.platform;

import android.content.Context;

public abstract class PlatformViewFactory {

    public abstract PlatformView create(Context context, int viewId, Object args);
}
