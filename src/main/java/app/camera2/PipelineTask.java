/*
 * Runs one of four jobs, chosen by kind, over untyped slots. Kind 0 tears down a watermark session
 * and decides when its handler thread may quit. Kind 1 pulls up to six JPEG frames from a video
 * file and posts the list to the host's main handler. Kind 2 forwards an error to a MediaEncoder.
 * Any other kind handles one MediaCodec output buffer. That work converts and shifts the
 * timestamp, tracks pause and resume, gates on key frames, finishes a pending stop, and either
 * sends the buffer on as EncodedData or releases it. The task reads and changes fields on the
 * TaskState, CodecCallback and MediaEncoder it is given.
 */
package app.camera2;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Range;
import android.util.Rational;

import androidx.camera.video.internal.compat.quirk.AudioEncoderIgnoresInputTimestampQuirk;
import androidx.camera.video.internal.compat.quirk.PrematureEndOfStreamVideoQuirk;
import androidx.camera.video.internal.compat.quirk.VideoEncoderSuspendDoesNotIncludeSuspendTimeQuirk;

import callbacks.FileCallback;

import androidx.camera.video.internal.DebugUtils;
import androidx.camera.core.Logger;
import app.camera3.Preconditions;

import app.encoder.CallbackTask;
import app.encoder.CodecCallback;
import app.encoder.EncodeListener;
import app.encoder.EncodedData;
import app.encoder.EncoderInput;
import app.encoder.EncoderState;
import app.encoder.MediaEncoder;
import app.encoder.SurfaceEncoderInput;
import app.encoder.TimebaseConverter;

import app.quirks.QuirkRegistry;

import app.runtime.CountdownCounter;

import async.ListenableFuture;

import effect.CameraBinding;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

public final class PipelineTask
implements Runnable {
    /**
     * Selects the branch in run(). Kinds 0, 1 and 2 have their own cases, and any other value
     * takes the output-buffer path.
     */
    public final int kind;
    /**
     * These three slots and index are cast in run() to the types the chosen kind expects. A wrong
     * pairing fails there with a ClassCastException.
     */
    public final Object first;
    public final int index;
    public final Object second;
    public final Object third;

    /**
     * Builds kinds 1 and 2. For kind 1, first is the video path, index the requested frame count,
     * second the WatchdogPlugin and third the FileCallback. For kind 2, first is the MediaEncoder,
     * second the message, index the error code and third the Throwable.
     */
    public PipelineTask(Object first, int index, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.index = index;
        this.second = second;
        this.third = third;
    }

    /**
     * Kind 0: closes the camera binding and releases the watermark id, then decides what happens
     * to the holder's thread.
     */
    public PipelineTask(TaskState taskState, CameraBinding binding, int sessionId, Handler handler) {
        this.kind = 0;
        this.first = taskState;
        this.second = binding;
        this.index = sessionId;
        this.third = handler;
    }

    /**
     * Always sets kind 3, which runs the default branch, the output-buffer handler for one
     * MediaCodec buffer.
     */
    public PipelineTask(CodecCallback encoderFactory, MediaCodec.BufferInfo bufferInfo, MediaCodec mediaCodec, int bufferIndex) {
        this.kind = 3;
        this.first = encoderFactory;
        this.second = bufferInfo;
        this.third = mediaCodec;
        this.index = bufferIndex;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                TaskState holder = (TaskState) this.first;
                CameraBinding binding = (CameraBinding) this.second;
                int id = this.index;
                Handler handler = (Handler) this.third;
                // The closing flag goes up before the binding is closed.
                holder.closing = true;
                // The thread and the pending list are read before the close, and both are used in
                // the finally block below.
                HandlerThread thread = holder.thread;
                ArrayList pendingDraws = holder.tasks;
                try {
                    if (binding != null) {
                        binding.close();
                    }
                } finally {
                    // Because this sits in finally, the watermark id is released and the thread
                    // decision is made even if binding.close() throws.
                    WatermarkRenderer.INSTANCE.release(id);
                    // Not active yet, so the check is deferred by 1000 ms on the same handler.
                    if (!holder.active) {
                        handler.postDelayed(new PostRunnable(holder, 1), 1000L);
                    } else if (pendingDraws.isEmpty()) {
                        // The holder is active and no draws are pending, so the thread may stop at
                        // once. quitSafely lets messages already due still run.
                        thread.quitSafely();
                    } else {
                        // Each pending future gets a TaskRunnable listener, and all of them share
                        // one counter that starts at the number of futures. With three pending
                        // draws it starts at 3. The listeners run on the same handler through a
                        // WrappedExecutor.
                        CountdownCounter remaining = new CountdownCounter();
                        remaining.remaining = pendingDraws.size();
                        WrappedExecutor executor = new WrappedExecutor(handler, 0);
                        int size = pendingDraws.size();
                        for (int i = 0; i < size; i++) {
                            ((ListenableFuture) pendingDraws.get(i)).addListener(new TaskRunnable(remaining, handler, holder, 0), executor);
                        }
                    }
                }
                return;
            }
            case 1: {
                String path = (String) this.first;
                int requestedCount = this.index;
                WatchdogPlugin host = (WatchdogPlugin) this.second;
                FileCallback result = (FileCallback) this.third;
                File video = new File(path);
                // The output folder sits next to the video and is named after it, so /x/clip.mp4
                // gives /x/frames_clip.
                File framesDir = new File(video.getParentFile(), "frames_".concat(FilesKt.getNameWithoutExtension(video)));
                // This stays the empty list unless the duration is positive and the whole loop
                // completes. If an exception is thrown midway, frames already written are not
                // reported.
                Object frames = CollectionsKt.emptyList();
                // When the path is not an existing regular file, no retriever is created and the
                // empty list is posted.
                if (video.isFile()) {
                    // Clamps the request to 1..6, so 0 becomes 1 and 10 becomes 6.
                    int count = RangesKt.coerceIn(requestedCount, 1, 6);
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(video.getAbsolutePath());
                        // The duration comes in milliseconds.
                        String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        Long parsed;
                        long durationMs;
                        // A missing or non-numeric duration becomes 0, which skips extraction and
                        // leaves the list empty.
                        if (durationText != null && (parsed = StringsKt.toLongOrNull(durationText)) != null) {
                            durationMs = parsed;
                        } else {
                            durationMs = 0L;
                        }
                        if (durationMs > 0L) {
                            // An existing folder is reused. FileOutputStream overwrites any file
                            // with the same name.
                            framesDir.mkdirs();
                            ArrayList<File> extracted = new ArrayList<>();
                            for (int i = 0; i < count; i++) {
                                // a single frame is taken from the middle, several are spread over 10%..90%
                                double fraction;
                                if (count == 1) {
                                    fraction = 0.5;
                                } else {
                                    // With count 3 the fractions are 0.1, 0.5 and 0.9. With count
                                    // 6 they step by 0.16 from 0.1 to 0.9.
                                    fraction = i * 0.8 / (count - 1) + 0.1;
                                }
                                // Milliseconds times the fraction times 1000 gives microseconds. A
                                // 10,000 ms video at fraction 0.1 gives 1,000,000 µs.
                                long timeUs = (long) (durationMs * fraction * 1000);
                                // With OPTION_CLOSEST_SYNC the frame comes from the
                                // nearest sync frame, not the exact time.
                                Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                                // A frame that cannot be decoded is skipped. The list can then
                                // hold fewer files than count, and their indices in the names have
                                // gaps.
                                if (frame == null) {
                                    continue;
                                }
                                // The name carries the index and the time in milliseconds, so
                                // index 0 at 1,000,000 µs becomes frame_0_1000.jpg.
                                File frameFile = new File(framesDir, "frame_" + i + "_" + timeUs / 1000 + ".jpg");
                                FileOutputStream stream = new FileOutputStream(frameFile);
                                try {
                                    Bitmap bitmap;
                                    // Frames wider than 1280 pixels are scaled down to 1280 wide
                                    // with the aspect ratio kept. For example, 1920×1080 scales by
                                    // 0.667 to 1280×720, and the height is never below 1.
                                    if (frame.getWidth() <= 1280) {
                                        bitmap = frame;
                                    } else {
                                        float scale = 1280f / frame.getWidth();
                                        int height = MathKt.roundToInt(frame.getHeight() * scale);
                                        if (height < 1) {
                                            height = 1;
                                        }
                                        bitmap = Bitmap.createScaledBitmap(frame, 1280, height, true);
                                    }
                                    // JPEG quality 82 is written straight into the file stream.
                                    // Only a scaled copy is recycled here, because the source
                                    // frame is recycled after the stream closes.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 82, stream);
                                    if (bitmap != frame) {
                                        bitmap.recycle();
                                    }
                                } catch (Throwable e) {
                                    CloseableKt.closeFinally(stream, e);
                                    throw e;
                                }
                                stream.close();
                                frame.recycle();
                                extracted.add(frameFile);
                            }
                            frames = extracted;
                        }
                    } catch (Exception e) {
                        // on failure the empty result is reported
                    } finally {
                        try {
                            // Errors from release() are swallowed so they cannot replace the
                            // result below.
                            retriever.release();
                        } catch (Throwable ignored) {
                        }
                    }
                }
                // Posts the result to the host's main handler, so the callback runs there and not
                // on the thread running this task.
                host.mainHandler.post(new CameraTaskRunner(2, result, frames));
                return;
            }
            case 2: {
                MediaEncoder encoder = (MediaEncoder) this.first;
                // Hands the message, the code in index and the cause to the encoder's own error
                // handling.
                encoder.notifyError((String) this.second, this.index, (Throwable) this.third);
                return;
            }
            default: {
                CodecCallback callback = (CodecCallback) this.first;
                MediaCodec.BufferInfo info = (MediaCodec.BufferInfo) this.second;
                MediaCodec codec = (MediaCodec) this.third;
                int bufferIndex = this.index;
                // A stopped callback means the codec was reset after this buffer was queued. The
                // buffer is only logged and the task returns.
                if (callback.stopped) {
                    Logger.w(callback.encoder.tag, "Receives frame after codec is reset.");
                    return;
                }
                // The choice depends on the position of the encoder state in its enum. Positions
                // 0, 7 and 8 return at once, positions 1 to 6 process the buffer, and any other
                // position takes the default.
                switch (callback.encoder.state.ordinal()) {
                    case 0:
                    case 7:
                    case 8:
                        return;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6: {
                        MediaEncoder encoder;
                        EncodeListener encoderCallback;
                        Executor executor;
                        // The listener and its executor are read together under the encoder lock,
                        // so the pair matches even if another thread replaces them.
                        synchronized (callback.encoder.lock) {
                            encoder = callback.encoder;
                            encoderCallback = encoder.callback;
                            executor = encoder.callbackExecutor;
                        }
                        // Below API 30 with isVideoEncoder set, timestamps are converted by convertTimeUs() unless the
                        // timebase is 1:1. A null timebase is also converted.
                        if (Build.VERSION.SDK_INT < 30 && encoder.isVideoEncoder) {
                            Rational timebase = encoder.timebaseRatio;
                            if (timebase == null || timebase.getDenominator() != timebase.getNumerator()) {
                                info.presentationTimeUs = encoder.convertTimeUs(info.presentationTimeUs);
                            }
                        }
                        // hasFirstData makes the first-data notification fire once per callback.
                        // If the executor rejects the task, the error is only logged and
                        // processing goes on.
                        if (!callback.hasFirstData) {
                            callback.hasFirstData = true;
                            try {
                                executor.execute(new CallbackTask(encoderCallback, 1));
                            } catch (RejectedExecutionException e) {
                                Logger.e(encoder.tag, "Unable to post to the supplied executor.", e);
                            }
                        }
                        // These two labelled blocks steer the end of processing. Breaking out of
                        // bufferSent means the buffer was handed to EncodedData, so it skips the
                        // release below. Breaking out of dropBuffer, or falling through any drop
                        // branch, reaches releaseOutputBuffer.
                        bufferSent: {
                            dropBuffer: {
                                // The checks run in order: after end of stream, then an empty
                                // buffer, then codec-config data. Each drops the buffer before any
                                // timestamp work.
                                if (callback.hasEndData) {
                                    Logger.d(encoder.tag, "Drop buffer by already reach end of stream.");
                                } else if (info.size <= 0) {
                                    Logger.d(encoder.tag, "Drop buffer by invalid buffer size.");
                                } else if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                                    Logger.d(encoder.tag, "Drop buffer by codec config.");
                                } else {
                                    TimebaseConverter timebaseConverter = callback.timebaseConverter;
                                    // The per-callback converter is applied after the
                                    // encoder-level conversion above, so both can change the same
                                    // timestamp.
                                    if (timebaseConverter != null) {
                                        info.presentationTimeUs = timebaseConverter.convert(info.presentationTimeUs);
                                    }
                                    long presentationTimeUs = info.presentationTimeUs;
                                    // Equal timestamps are dropped too. lastPresentationTimeUs advances before the
                                    // range checks, so later drops still move it forward.
                                    if (presentationTimeUs <= callback.lastPresentationTimeUs) {
                                        Logger.d(encoder.tag, "Drop buffer by out of order buffer from MediaCodec.");
                                    } else {
                                        callback.lastPresentationTimeUs = presentationTimeUs;
                                        // Buffers outside the start-stop range skip all pause
                                        // logic and go to the stop check in the else branch.
                                        if (encoder.startStopTimeRangeUs.contains(presentationTimeUs)) {
                                            // fold paused ranges that ended before this buffer into the total paused duration
                                            ArrayDeque pausedRanges = encoder.pausedRanges;
                                            while (!pausedRanges.isEmpty()) {
                                                Range range = (Range) pausedRanges.getFirst();
                                                if (info.presentationTimeUs <= (Long) range.getUpper()) {
                                                    break;
                                                }
                                                pausedRanges.removeFirst();
                                                // For example, a paused range of 1,000 to 3,000 adds
                                                // 2,000 to totalPausedDurationUs. Ranges are summed once, then removed.
                                                encoder.totalPausedDurationUs = (Long) range.getUpper() - (Long) range.getLower() + encoder.totalPausedDurationUs;
                                                Logger.d(encoder.tag, "Total paused duration = ".concat(DebugUtils.readableUs(encoder.totalPausedDurationUs)));
                                            }
                                            // Checks whether this timestamp falls inside a
                                            // still-queued paused range. The scan stops at the
                                            // first range that starts later, so the queue must be
                                            // ordered by start. With ranges 1,000–3,000 and
                                            // 6,000–8,000 and a time of 4,000, the answer is
                                            // false.
                                            long timeUs = info.presentationTimeUs;
                                            boolean inPausedRange = false;
                                            Iterator iterator = encoder.pausedRanges.iterator();
                                            while (iterator.hasNext()) {
                                                Range range = (Range) iterator.next();
                                                if (range.contains(Long.valueOf(timeUs))) {
                                                    inPausedRange = true;
                                                    break;
                                                }
                                                if (timeUs < (Long) range.getLower()) {
                                                    break;
                                                }
                                            }
                                            // Only a change of state acts here. Running into a
                                            // paused range flips to paused, and leaving all ranges
                                            // flips back. A buffer that stays on the same side
                                            // changes nothing.
                                            boolean wasPaused = callback.pausedOutput;
                                            if (!wasPaused && inPausedRange) {
                                                Logger.d(encoder.tag, "Switch to pause state");
                                                callback.pausedOutput = true;
                                                Executor pauseExecutor;
                                                EncodeListener pauseCallback;
                                                synchronized (encoder.lock) {
                                                    pauseExecutor = encoder.callbackExecutor;
                                                    pauseCallback = encoder.callback;
                                                }
                                                // This execute call has no guard for
                                                // RejectedExecutionException, unlike the first-data
                                                // post above.
                                                pauseExecutor.execute(new CallbackTask(pauseCallback, 1));
                                                // With isVideoEncoder set, only the video suspend quirk matters.
                                                // Otherwise only the audio timestamp quirk matters.
                                                // Either quirk being present skips the suspend.
                                                if (encoder.state == EncoderState.PAUSED
                                                        && (encoder.isVideoEncoder || QuirkRegistry.INSTANCE.get(AudioEncoderIgnoresInputTimestampQuirk.class) == null)
                                                        && (!encoder.isVideoEncoder || QuirkRegistry.INSTANCE.get(VideoEncoderSuspendDoesNotIncludeSuspendTimeQuirk.class) == null)) {
                                                    // Only a SurfaceEncoderInput is turned off before
                                                    // the codec is paused. Other input types are left as
                                                    // they are.
                                                    EncoderInput input = encoder.input;
                                                    if (input instanceof SurfaceEncoderInput) {
                                                        ((SurfaceEncoderInput) input).setActive(false);
                                                    }
                                                    encoder.setMediaCodecPaused(true);
                                                }
                                                // lastDataStopTimestamp records where the pause began. A pending pendingCodecStop
                                                // finishes here: the future is cancelled, then stopMediaCodec()
                                                // runs.
                                                encoder.lastDataStopTimestamp = info.presentationTimeUs;
                                                if (encoder.pendingCodecStop) {
                                                    Future future = encoder.stopTimeoutFuture;
                                                    if (future != null) {
                                                        future.cancel(true);
                                                    }
                                                    encoder.stopMediaCodec();
                                                    encoder.pendingCodecStop = false;
                                                }
                                            } else if (wasPaused && !inPausedRange) {
                                                Logger.d(encoder.tag, "Switch to resume state");
                                                callback.pausedOutput = false;
                                                // Resuming on a non-key frame with isVideoEncoder set forces a
                                                // wait for the next key frame.
                                                if (encoder.isVideoEncoder && (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == 0) {
                                                    callback.keyFrameRequired = true;
                                                }
                                            }
                                            // While paused, every buffer is dropped and then
                                            // released below.
                                            if (callback.pausedOutput) {
                                                Logger.d(encoder.tag, "Drop buffer by pause.");
                                            } else {
                                                long pausedDurationUs = encoder.totalPausedDurationUs;
                                                long currentUs = info.presentationTimeUs;
                                                // The timestamp is shifted back by the total paused
                                                // time and must exceed the last sent one, lastSentAdjustedTimeUs. For
                                                // example, 5,000,000 minus 2,000,000 paused gives
                                                // 3,000,000.
                                                if ((pausedDurationUs > 0L ? currentUs - pausedDurationUs : currentUs) > callback.lastSentAdjustedTimeUs) {
                                                    // startSent is read before the key-frame check, so
                                                    // the start log below fires only once a buffer is
                                                    // actually accepted.
                                                    boolean started = callback.startSent;
                                                    // With isVideoEncoder set, the first buffer sent must be a key
                                                    // frame.
                                                    if (!started && !callback.keyFrameRequired && encoder.isVideoEncoder) {
                                                        callback.keyFrameRequired = true;
                                                    }
                                                    if (callback.keyFrameRequired) {
                                                        if ((info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == 0) {
                                                            Logger.d(encoder.tag, "Drop buffer by not a key frame.");
                                                            // Asks the encoder for a key frame, then drops this
                                                            // buffer, which breaks to the release.
                                                            // keyFrameRequired stays set until a key frame
                                                            // arrives.
                                                            encoder.requestKeyFrame();
                                                            break dropBuffer;
                                                        }
                                                        callback.keyFrameRequired = false;
                                                    }
                                                    if (!started) {
                                                        callback.startSent = true;
                                                        Logger.d(encoder.tag,
                                                                "data timestampUs = "
                                                                + info.presentationTimeUs
                                                                + ", data timebase = " + encoder.inputTimebase
                                                                + ", current system uptimeMs = "
                                                                + SystemClock.uptimeMillis()
                                                                + ", current system realtimeMs = "
                                                                + SystemClock.elapsedRealtime());
                                                    }
                                                    long totalPausedUs = encoder.totalPausedDurationUs;
                                                    long originalUs = info.presentationTimeUs;
                                                    // The same shift as the check above. With nothing
                                                    // paused, the original timestamp is kept.
                                                    long adjustedUs = totalPausedUs > 0L ? originalUs - totalPausedUs : originalUs;
                                                    MediaCodec.BufferInfo outputInfo;
                                                    // The codec's BufferInfo is reused when the time is
                                                    // unchanged. Otherwise a copy carries the shifted
                                                    // time and the original is left as it is. For
                                                    // example, 5,000,000 with 2,000,000 paused gives a
                                                    // copy at 3,000,000.
                                                    if (info.presentationTimeUs == adjustedUs) {
                                                        outputInfo = info;
                                                    } else {
                                                        // Repeats the strict-increase rule already checked
                                                        // above, so it fails only if state changed in
                                                        // between.
                                                        Preconditions.checkState(null, adjustedUs > callback.lastSentAdjustedTimeUs);
                                                        outputInfo = new MediaCodec.BufferInfo();
                                                        outputInfo.set(info.offset, info.size, adjustedUs, info.flags);
                                                    }
                                                    // lastSentAdjustedTimeUs is updated before sending, so a failed send
                                                    // still counts as sent.
                                                    callback.lastSentAdjustedTimeUs = outputInfo.presentationTimeUs;
                                                    try {
                                                        // The buffer passes to EncodedData and is not released
                                                        // here.
                                                        callback.sendEncodedData(new EncodedData(codec, bufferIndex, outputInfo), encoderCallback, executor);
                                                        break bufferSent;
                                                    } catch (MediaCodec.CodecException e) {
                                                        // A codec error while sending goes to
                                                        // handleEncodeError with code 1, and the task
                                                        // returns before the end-of-stream checks.
                                                        encoder.handleEncodeError(e.getMessage(), 1, e);
                                                        return;
                                                    }
                                                }
                                                // Reached when the shifted time is not greater than
                                                // the last one sent.
                                                Logger.d(encoder.tag, "Drop buffer by adjusted time is less than the last sent time.");
                                                // A key frame dropped here with isVideoEncoder set means the next
                                                // sent frame must also be a key frame.
                                                if (encoder.isVideoEncoder && (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                                                    callback.keyFrameRequired = true;
                                                }
                                            }
                                        } else {
                                            // Timestamps before the start or after the stop bound
                                            // land here.
                                            Logger.d(encoder.tag, "Drop buffer by not in start-stop range.");
                                            // A buffer at or past the stop bound while pendingCodecStop is
                                            // pending ends the recording the same way as a pause.
                                            if (encoder.pendingCodecStop && info.presentationTimeUs >= (Long) encoder.startStopTimeRangeUs.getUpper()) {
                                                Future future = encoder.stopTimeoutFuture;
                                                if (future != null) {
                                                    future.cancel(true);
                                                }
                                                encoder.lastDataStopTimestamp = info.presentationTimeUs;
                                                encoder.stopMediaCodec();
                                                encoder.pendingCodecStop = false;
                                            }
                                        }
                                    }
                                }
                            }
                            try {
                                // The second argument, false, returns the buffer to the codec
                                // without rendering it. A codec error here goes to the encoder's
                                // error handler and skips the end-of-stream checks.
                                encoder.mediaCodec.releaseOutputBuffer(bufferIndex, false);
                            } catch (MediaCodec.CodecException e) {
                                encoder.handleEncodeError(e.getMessage(), 1, e);
                                return;
                            }
                        }
                        // End of stream calls reachEndData() unless firstBuffer is set and the premature end-of-stream
                        // quirk applies. It is also called when stopCheckEnabled and stopTimeSet are set and the buffer
                        // passes the stop bound.
                        if (!callback.hasEndData) {
                            // When a buffer has no end-of-stream flag, or it is the first buffer
                            // and the premature-end quirk applies, the end-of-stream flag alone
                            // does not end the stream. The time-based stop check below is used
                            // instead.
                            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0
                                    || callback.firstBuffer && QuirkRegistry.INSTANCE.get(PrematureEndOfStreamVideoQuirk.class) != null) {
                                if (callback.stopCheckEnabled) {
                                    // The stop bound counts only once stopTimeSet is true, and a
                                    // buffer exactly on the bound does not end the stream.
                                    if (encoder.stopTimeSet && info.presentationTimeUs > (Long) encoder.startStopTimeRangeUs.getUpper()) {
                                        callback.reachEndData();
                                    }
                                }
                            } else {
                                callback.reachEndData();
                            }
                        }
                        // firstBuffer applies to one buffer only.
                        if (callback.firstBuffer) {
                            callback.firstBuffer = false;
                        }
                        return;
                    }
                    default:
                        Intrinsics.stringPlus("Unknown state: ", callback.encoder.state);
                        return;
                }
            }
        }
    }
}
