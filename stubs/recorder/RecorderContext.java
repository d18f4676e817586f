// Stand-in for CameraX's Recorder (the library can't be had here): the state the app's inlined Recorder.start reads, and recordings written to their files.
package recorder;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.audio.AudioSupport;
import app.encoder.EncodingConfig;
import app.processor.ProcessorFactory;
import app.recorder.EncoderSession;

import core.SerialExecutor;

import holder.StatsHolder;

import media.AudioSource;

import video.AudioSpec;
import video.EncoderSpec;
import video.PendingTask;
import video.SourceState;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

public final class RecorderContext {

    public static final AudioSource DEFAULT_SOURCE = new AudioSource("default");
    public static final AudioSource VIDEO_SOURCE = new AudioSource("video encoder factory");
    public static final AudioSource AUDIO_SOURCE = new AudioSource("audio encoder factory");
    /** Default video and audio settings, MPEG-4 output (format 0). */
    public static final EncoderProfileHolder DEFAULT_PROFILE = new EncoderProfileHolder(new EncoderSpec(null, EncoderSpec.DEFAULT, EncoderSpec.DEFAULT), new AudioSpec(), 0);
    /** An MP4 file-type box, the first bytes of every recording. */
    static final byte[] MP4_HEADER = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
    /** An empty media-data box, written when a recording is finalized. */
    static final byte[] MP4_EMPTY_MDAT = {0, 0, 0, 8, 'm', 'd', 'a', 't'};

    public final Object lock = new Object();
    public long lastRecordingId;
    public RecorderState state = RecorderState.IDLING;
    public PendingRecord activeRecording;
    public PendingRecord pendingRecording;
    /** The free bytes a new recording's folder must have. */
    public long recordingConfig = 0L;
    /** The current settings. */
    public final AtomicReference<EncoderProfileHolder> profileHandle;
    /** Runs the recorder's own steps, on the main thread. */
    public final Executor executor;
    public final AudioSource executorSource;
    public final AudioSource capabilitiesSource;
    public final AudioSource videoEncoderFactory;
    public final AudioSource audioEncoderFactory;

    // Read and written only by unused branches of TaskRunnable, CameraTaskRunner and CameraDispatcher.
    public EncoderSession videoSession;
    public AudioSupport audioSource;
    public SerialExecutor sequentialExecutor;
    public ProcessorFactory processorFactory;
    public boolean applyDataSpaceFix;
    public EncodingConfig encoderConfig;
    public SourceState sourceState;
    public boolean stopPending;
    public PendingRecord recording;
    public PendingTask pendingStats;
    public Future<?> nonStreamingTimeout;
    public StatsHolder stats;
    public int pendingError;
    public Throwable pendingCause;
    public Object pendingEncoder;

    public RecorderContext(EncoderProfileHolder mediaSpec, AudioSource executorSource, AudioSource capabilitiesSource, AudioSource videoEncoderFactory, AudioSource audioEncoderFactory) {
        this.profileHandle = new AtomicReference<>(mediaSpec);
        this.executorSource = executorSource;
        this.capabilitiesSource = capabilitiesSource;
        this.videoEncoderFactory = videoEncoderFactory;
        this.audioEncoderFactory = audioEncoderFactory;
        Handler handler = new Handler(Looper.getMainLooper());
        // Recorder steps run on the main looper here, while CameraX runs them on a sequential
        // executor on a background thread.
        this.executor = handler::post;
    }

    /** The value the handle holds now. */
    public static Object currentValue(AtomicReference handle) {
        return handle.get();
    }

    /** Only an unused branch of CameraTaskRunner calls this; it does nothing. */
    public static void publishStats(StatsHolder stats) {
    }

    public void setState(RecorderState state) {
        this.state = state;
    }

    /** Finalizes a recording that could not start: Finalize with the error, no duration. */
    public void handleError(PendingRecord record, int error, Throwable cause) {
        finish(record, error, cause);
    }

    /**
     * Ends the recording with this id and goes back to IDLING: an active one is finalized with
     * its duration and the error, a pending one that never started with ERROR_NO_VALID_DATA.
     * Another id does nothing.
     */
    public void stop(long recordingId, int error, Throwable cause) {
        PendingRecord record;
        synchronized (lock) {
            if (activeRecording != null && activeRecording.recordingId == recordingId) {
                record = activeRecording;
                activeRecording = null;
            } else if (pendingRecording != null && pendingRecording.recordingId == recordingId) {
                record = pendingRecording;
                pendingRecording = null;
                if (error == 0) {
                    error = VideoRecordEvent.Finalize.ERROR_NO_VALID_DATA;
                }
            } else {
                return;
            }
            setState(RecorderState.IDLING);
        }
        finish(record, error, cause);
    }

    /** Test hook: ends the active recording with the error, as a failing encoder or full storage would. */
    public void failActive(int error, Throwable cause) {
        PendingRecord record;
        synchronized (lock) {
            record = activeRecording;
        }
        if (record != null) {
            stop(record.recordingId, error, cause);
        }
    }

    /** Only an unused branch of CameraTaskRunner calls this; it does nothing. */
    public void stopRecording(PendingRecord recording, int error, Throwable cause) {
    }

    /** Only an unused branch of CameraTaskRunner calls this; it does nothing. */
    public void resetSource(boolean force) {
    }

    /** Closes the record's file and sends Finalize on its executor. */
    private void finish(PendingRecord record, int error, Throwable cause) {
        // This duration is wall-clock time since writing started, not the length of recorded media
        // that CameraX reports, and it is 0 for a record that never started.
        long durationNanos = record.startNanos == 0 ? 0 : SystemClock.elapsedRealtimeNanos() - record.startNanos;
        if (record.output != null) {
            try {
                // Only this empty media-data box is added when a recording is finalized, and no
                // encoded audio or video is ever written, unlike CameraX, which muxes real media
                // into the file.
                record.output.write(MP4_EMPTY_MDAT);
                record.output.close();
            } catch (IOException e) {
                if (error == 0) {
                    error = VideoRecordEvent.Finalize.ERROR_UNKNOWN;
                    cause = e;
                }
            }
            record.output = null;
        }
        record.post(new VideoRecordEvent.Finalize(new RecordingStats(durationNanos), error, cause));
    }
}
