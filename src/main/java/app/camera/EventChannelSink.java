/*
 * A thin forwarder: send passes each event map unchanged to the plugin's emit on the calling
 * thread, with no copying or filtering.
 */
package app.camera;

import app.camera2.WatchdogPlugin;

import java.util.Map;

/** The camera view's way to the "watchdog/camera_events" stream: each event goes to the plugin's emit. */
public final class EventChannelSink {

    public final WatchdogPlugin plugin;

    public EventChannelSink(WatchdogPlugin plugin) {
        this.plugin = plugin;
    }

    public final void send(Map event) {
        plugin.emit(event);
    }
}
