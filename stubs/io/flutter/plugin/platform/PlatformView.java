// Stand-in for the Flutter embedding's PlatformView (the Flutter engine can't be had here).
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
