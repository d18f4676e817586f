/*
 * Value callback chosen by kind; kind 0 turns video recording events into maps sent to Flutter
 * through the CameraPlatformView that is the target of the controller's CameraDispatcher. A Start
 * event reports started and arms the auto-stop timer for maxDurationMs. A Finalize event cancels
 * that timer, clears controller.recorder and reports either an error or the stopped file with its
 * duration.
 */
package app.camera2;

import app.collections.MapUtils;
import app.core.MapEntry;

import functions.ValueConsumer;

import recorder.VideoRecordEvent;

import java.io.File;
import java.util.Collections;
import java.util.Map;

/**
 * 按类型分派的回调：录制事件。
 */
public final class ResultConsumer implements ValueConsumer {

    public final int kind;
    public final Object target;
    public final Object extra;

    public ResultConsumer(int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void accept(Object arg) {
        switch (kind) {
            case 0: {
                CameraController controller = (CameraController) target;
                // extra is the file being recorded to; its absolute path goes into the stopped
                // event.
                File outputFile = (File) extra;
                // 把录制事件转成 Map 发给 Flutter 侧。
                VideoRecordEvent event = (VideoRecordEvent) arg;
                if (event instanceof VideoRecordEvent.Start) {
                    Map map = Collections.singletonMap("type", "started");
                    ((CameraPlatformView) controller.eventSink.target).eventSink.send(map);
                    // Starts the auto-stop timer once recording has started, using maxDurationMs.
                    controller.mainHandler.postDelayed(controller.closeRunnable, controller.maxDurationMs);
                } else if (event instanceof VideoRecordEvent.Finalize) {
                    controller.mainHandler.removeCallbacks(controller.closeRunnable);
                    VideoRecordEvent.Finalize finalize = (VideoRecordEvent.Finalize) event;
                    // Nanoseconds are converted to whole milliseconds with truncation:
                    // 12,345,678,901 ns gives 12345 ms.
                    long durationMs = finalize.stats.recordedDurationNanos / 1_000_000L;
                    // recorder is cleared for both outcomes before any event is sent.
                    controller.recorder = null;
                    int errorCode = finalize.error;
                    CameraPlatformView platformView = (CameraPlatformView) controller.eventSink.target;
                    // A non-zero finalize error code is reported as an error event with the
                    // cause's message, or a fixed text when there is no cause or no message.
                    if (errorCode != 0) {
                        Throwable cause = finalize.cause;
                        String msg = cause == null ? "录制失败" : cause.getMessage();
                        if (msg == null) msg = "录制失败";
                        Map map = MapUtils.mapOf(new MapEntry[]{
                                new MapEntry("type", "error"),
                                new MapEntry("code", errorCode),
                                new MapEntry("message", msg)
                        });
                        platformView.eventSink.send(map);
                    } else {
                        // autoStopped allows 500 ms of slack: with maxDurationMs 60000, a
                        // recording of 59600 ms counts as auto-stopped and one of 59400 ms does
                        // not.
                        Map map = MapUtils.mapOf(new MapEntry[]{
                                new MapEntry("type", "stopped"),
                                new MapEntry("path", outputFile.getAbsolutePath()),
                                new MapEntry("durationMs", durationMs),
                                new MapEntry("autoStopped", durationMs >= controller.maxDurationMs - 500)
                        });
                        platformView.eventSink.send(map);
                    }
                }
                break;
            }
        }
    }

}
