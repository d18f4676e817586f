// Stand-in for a CameraX internal: encoder (the library can't be had here); only what unused branches of TaskRunnable and PipelineTask reference.
package app.encoder;

import android.media.MediaCodec;
import android.util.Range;
import android.util.Rational;
import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public class MediaEncoder {
    public EncoderState state;
    public String tag;
    public EncoderInput input;
    public boolean surfaceRemoved;
    public boolean shouldStop;
    public boolean codecStopped;
    public MediaCodec mediaCodec;
    public final Object lock = new Object();
    public boolean isVideoEncoder;
    public ArrayDeque pausedRanges = new ArrayDeque();
    public Object inputTimebase;
    public Rational timebaseRatio;
    public EncodeListener callback;
    public Executor callbackExecutor;
    public Range<Long> startStopTimeRangeUs;
    public long totalPausedDurationUs;
    public boolean pendingCodecStop;
    public long lastDataStopTimestamp;
    public Future stopTimeoutFuture;
    public boolean stopTimeSet;

    public void setState(EncoderState state) {
        this.state = state;
    }

    public void start() {
    }

    public void pause() {
    }

    public void reset() {
    }

    public void release() {
    }

    public void handleEncodeError(String message, int error, Throwable cause) {
    }

    public void notifyError(String message, int error, Throwable cause) {
    }

    public void requestKeyFrame() {
    }

    public void setMediaCodecPaused(boolean suspend) {
    }

    public void stopMediaCodec() {
    }

    public long convertTimeUs(long presentationTimeUs) {
        return presentationTimeUs;
    }
}
