package app.capture;

import i8.Pair;
import j8.MapOf;
import x7.EventSink;

/**
 * Sends one watermark progress event as a map with type, taskId and progress.
 */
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
        // With no event sink attached, the update is dropped.
        if (sink == null) {
            return;
        }

        sink.success(MapOf.of(new Pair[] {
                new Pair("type", "watermark_progress"),
                new Pair("taskId", taskId),
                new Pair("progress", progress)
        }));
    }
}
