/*
 * Sends one watermark_progress event carrying the task ID and progress value to the plugin's event
 * sink when run, and drops it if no listener is attached.
 */
package app.camera2;

import app.core.MapEntry;

import app.collections.MapUtils;

import app.channels.EventSink;

public final class WatermarkProgressTask implements Runnable {

    public final WatchdogPlugin plugin;
    public final String taskId;
    public final double progress;

    public WatermarkProgressTask(final WatchdogPlugin plugin, final String taskId, final double progress) {
        this.plugin = plugin;
        this.taskId = taskId;
        this.progress = progress;
    }

    @Override
    public final void run() {
        final EventSink eventSink = this.plugin.eventSink;
        // The sink is read at run time rather than at construction, so an onCancel in between
        // drops the event.
        if (eventSink != null) {
            eventSink.success(MapUtils.mapOf(new MapEntry[]{new MapEntry("type", "watermark_progress"), new MapEntry("taskId", this.taskId), new MapEntry("progress", this.progress)}));
        }
    }
}
