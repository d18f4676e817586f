// Stand-in for CameraX's Recorder.RecordingRecord (the library can't be had here): one recording, from queued to finalized.
package recorder;

import android.content.Context;

import functions.ValueConsumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PendingRecord {

    public final OutputSpec outputSpec;
    public final Executor executor;
    public final ValueConsumer listener;
    public final boolean withAudio;
    public final long recordingId;
    public final AtomicBoolean muted = new AtomicBoolean();
    /** The open output file, from initialize until the recording is finalized. */
    public FileOutputStream output;
    /** When writing started (SystemClock.elapsedRealtimeNanos), 0 before. */
    public long startNanos;

    public PendingRecord(OutputSpec outputSpec, Executor executor, ValueConsumer listener, boolean withAudio, long recordingId) {
        this.outputSpec = outputSpec;
        this.executor = executor;
        this.listener = listener;
        this.withAudio = withAudio;
        this.recordingId = recordingId;
    }

    /** Opens the output file; fails when its folder lacks the free bytes a recording needs or the file can't be created. */
    public void initialize(Context context, long requiredFreeBytes) throws IOException {
        File file = outputSpec.options.file;
        File folder = file.getAbsoluteFile().getParentFile();
        if (folder != null && folder.getUsableSpace() < requiredFreeBytes) {
            throw new IOException("Insufficient storage space for " + file);
        }
        output = new FileOutputStream(file);
    }

    /** Sends the event to the listener on the recording's executor. */
    public void post(VideoRecordEvent event) {
        executor.execute(() -> listener.accept(event));
    }
}
