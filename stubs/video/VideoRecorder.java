// Stand-in for a CameraX internal: Recorder (the library can't be had here); only what an unused branch of CameraTaskRunner references.
package video;

import holder.StatsHolder;
import java.util.concurrent.Future;

public class VideoRecorder {
    public SourceState sourceState;
    public Object activeRecording;
    public boolean stopPending;
    public RecordingSession recording;
    public PendingTask pendingStats;
    public Future<?> nonStreamingTimeout;
    public StatsHolder stats;

    public static void publishStats(StatsHolder stats) {
    }

    public void stopRecording(RecordingSession recording, int error, Throwable cause) {
    }

    public void resetSource(boolean force) {
    }
}
