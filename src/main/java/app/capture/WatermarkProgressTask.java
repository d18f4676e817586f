/*
 * Sends one watermark progress event, carrying the task id and progress value, to the plugin's
 * event sink when run.
 */
package app.capture;

import app.channels.EventSink;
import app.collections.MapUtils;
import app.core.MapEntry;

public final class WatermarkProgressTask implements Runnable {
    public final WatchdogPlugin owner;
    public final String taskId;
    public final double progress;

    public WatermarkProgressTask(WatchdogPlugin plugin, String str, double d) {
        owner = plugin;
        taskId = str;
        progress = d;
    }

    @Override
    public final void run() {
        EventSink sink = owner.eventSink;
        // With no sink attached the update is dropped, not queued.
        if (sink == null) {
            return;
        }

        sink.success(MapUtils.mapOf(new MapEntry[] {
                new MapEntry("type", "watermark_progress"),
                new MapEntry("taskId", taskId),
                new MapEntry("progress", progress)
        }));
    }
}
