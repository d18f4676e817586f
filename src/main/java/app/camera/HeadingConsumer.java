/*
 * accept checks disposed on the calling thread, then builds the message and posts it to the view's
 * main handler. Delivery therefore happens later, on that handler's thread.
 */
package app.camera;

import app.camera2.CameraTaskRunner;

import com.elmenix.watchdog.map.MapPlatformView;

import java.util.function.Consumer;

/**
 * Takes the values of a sensor listener; kind 2 (the only kind) sends the map view's compass
 * heading to Flutter as a bridge message, {"type":"heading","heading":degrees}, the way the page's
 * own messages go.
 */
public final class HeadingConsumer implements Consumer {
    public final Object target;
    public final int kind;

    public HeadingConsumer(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void accept(Object value) {
        MapPlatformView view = (MapPlatformView) this.target;
        // Headings produced after dispose are dropped, as bridge messages are.
        if (view.disposed) {
            return;
        }
        // value must be a Double. Its text form, e.g. 87.5, goes straight into the JSON.
        double heading = ((Double) value).doubleValue();
        view.mainHandler.post(new CameraTaskRunner(8, view, "{\"type\":\"heading\",\"heading\":" + heading + "}"));
    }
}
