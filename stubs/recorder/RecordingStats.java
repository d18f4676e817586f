// Stand-in for CameraX's RecordingStats (the library can't be had here): how long a recording ran.
package recorder;

public final class RecordingStats {

    /**
     * Only the duration is kept, while CameraX's stats also carry the bytes written and the audio
     * state.
     */
    public final long recordedDurationNanos;

    public RecordingStats(long recordedDurationNanos) {
        this.recordedDurationNanos = recordedDurationNanos;
    }
}
