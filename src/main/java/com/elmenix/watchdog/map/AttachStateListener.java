/*
 * Ties heading-sensor registration to whether the WebView is in a window. Attaching asks the
 * platform view to re-check registration, and detaching stops the heading listener if one has been
 * created.
 */
package com.elmenix.watchdog.map;

import android.view.View;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
    public final MapPlatformView platformView;

    public AttachStateListener(MapPlatformView platformView) {
        this.platformView = platformView;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        this.platformView.updateSensorRegistration();
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        HeadingSensorListener listener = this.platformView.headingListener;
        if (listener != null) {
            listener.stopListening();
        }
    }
}
