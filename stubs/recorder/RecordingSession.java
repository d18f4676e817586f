// Stand-in for CameraX's Recording (the library can't be had here): closing it stops and finalizes the recording.
package recorder;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Only close is offered here, while CameraX's Recording can also pause, resume and mute.
 */
public final class RecordingSession {

    public final RecorderContext recorder;
    public final long recordingId;
    public final OutputSpec outputSpec;
    private final AtomicBoolean closed;

    /** finalized: the start already failed and was finalized, so closing does nothing. */
    public RecordingSession(RecorderContext recorder, long recordingId, OutputSpec outputSpec, boolean finalized) {
        this.recorder = recorder;
        this.recordingId = recordingId;
        this.outputSpec = outputSpec;
        this.closed = new AtomicBoolean(finalized);
    }

    /** Stops the recording; only the first call counts. Finalize follows on the listener's executor. */
    public void close() {
        if (closed.compareAndSet(false, true)) {
            recorder.stop(recordingId, 0, null);
        }
    }
}
