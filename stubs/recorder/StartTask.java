// Stand-in for CameraX's Recorder start step (the library can't be had here): makes the pending recording the active one.
package recorder;

import android.os.SystemClock;

import java.io.IOException;

public final class StartTask implements Runnable {

    public final RecorderContext recorder;
    /** 0: started from IDLING, 1: from ERROR (nothing to reset without an encoder). */
    public final int kind;

    public StartTask(RecorderContext recorder, int kind) {
        this.recorder = recorder;
        this.kind = kind;
    }

    /** Moves the pending recording to active and RECORDING, writes the file's header and sends Start. */
    @Override
    public void run() {
        PendingRecord record;
        synchronized (recorder.lock) {
            record = recorder.pendingRecording;
            if (record == null || recorder.state != RecorderState.PENDING_RECORDING) {
                return;
            }
            recorder.pendingRecording = null;
            recorder.activeRecording = record;
            recorder.setState(RecorderState.RECORDING);
            record.startNanos = SystemClock.elapsedRealtimeNanos();
        }
        try {
            record.output.write(RecorderContext.MP4_HEADER);
        } catch (IOException e) {
            recorder.stop(record.recordingId, VideoRecordEvent.Finalize.ERROR_UNKNOWN, e);
            return;
        }
        record.post(new VideoRecordEvent.Start());
    }
}
