/*
 * Runs one of several unrelated jobs chosen by kind, with first, second, index and extra holding
 * that job's inputs under types fixed per kind. Kind 0 closes a camera binding, releases a
 * watermark renderer slot, then retries later, stops the export thread or waits on queued export
 * futures. Kind 1 samples up to six JPEG frames from a video file and posts the resulting file
 * list to the plugin's main handler. Kind 2 forwards an error to a codec controller. Every other
 * kind treats the fields as one encoder output buffer, then either sends it with adjusted
 * timestamps or releases it, updating pause, stop and end-of-stream state on the adapter and its
 * controller.
 */
package app.capture;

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

import kotlin.text.StringsKt;
import g5.AppLog;
import app.camera3.Preconditions;
import kotlin.io.CloseableKt;
import g5.Durations;
import kotlin.ranges.RangesKt;
import kotlin.math.MathKt;
import app.quirks.QuirkRegistry;
import io.flutter.plugin.platform.PlatformLogs;
import kotlin.collections.CollectionsKt;
import app.encoder.SurfaceEncoderInput;
import k1.CodecCallbackAdapter;
import k1.CodecController;
import k1.CodecOutputSink;
import k1.CodecState;
import k1.ListenerNotifier;
import k1.Pausable;
import app.encoder.EncoderState;
import callbacks.FileCallback;
import kotlin.io.FilesKt;
import async.ListenableFuture;
import app.runtime.CountdownCounter;
import effect.CameraBinding;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

public final class MultiTaskRunnable implements Runnable {
    /**
     * Selects the branch of run(); only 0, 1 and 2 have their own branches, and any other value
     * runs the output-buffer path.
     */
    public final int kind;
    public final Object extra;
    public final int index;
    public final Object first;
    public final Object second;

    /**
     * Builds the kind 0 job; the task queue and handler thread it uses are read from the holder's
     * savedState and descriptor when run executes, not captured here.
     */
    public MultiTaskRunnable(SavedStateHolder recording, CameraBinding handle, int pendingCount, Handler exportHandler) {
        this.kind = 0;
        this.first = recording;
        this.second = handle;
        this.index = pendingCount;
        this.extra = exportHandler;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                SavedStateHolder recording = (SavedStateHolder) this.first;
                CameraBinding handle = (CameraBinding) this.second;
                int pendingCount = this.index;
                Handler exportHandler = (Handler) this.extra;
                // Set before close is attempted, so it is true whether or not the close below
                // succeeds.
                recording.isOpen = true;
                HandlerThread handlerThread = (HandlerThread) recording.descriptor;
                ArrayList<?> taskQueue = (ArrayList<?>) recording.savedState;
                try {
                    if (handle != null) {
                        try {
                            // If close throws, the catch repeats the release and follow-up steps
                            // of the normal path and then rethrows, so the renderer slot is
                            // released either way.
                            handle.close();
                        } catch (Throwable th) {
                            WatermarkRenderer.INSTANCE.release(pendingCount);
                            if (!recording.isRestored) {
                                exportHandler.postDelayed(new RetryRunnable(recording, 1), 1000L);
                            } else if (taskQueue.isEmpty()) {
                                handlerThread.quitSafely();
                            } else {
                                CountdownCounter counter = new CountdownCounter();
                                counter.remaining = taskQueue.size();
                                Executor postExecutor = new TaskExecutor(exportHandler, 0);
                                for (Object task : taskQueue) {
                                    ((ListenableFuture) task).addListener(new ExportTask(counter, exportHandler, recording, 0), postExecutor);
                                }
                            }
                            throw th;
                        }
                    }
                    WatermarkRenderer.INSTANCE.release(pendingCount);
                    // Not yet restored: try again through RetryRunnable on the export handler
                    // after 1000 ms. Restored with nothing queued: quitSafely stops the thread
                    // after messages already queued. Otherwise one counter starts at the queue
                    // size, e.g. 3 for three futures, and each future's completion posts an
                    // ExportTask sharing it.
                    if (!recording.isRestored) {
                        exportHandler.postDelayed(new RetryRunnable(recording, 1), 1000L);
                    } else if (taskQueue.isEmpty()) {
                        handlerThread.quitSafely();
                    } else {
                        CountdownCounter counter2 = new CountdownCounter();
                        counter2.remaining = taskQueue.size();
                        Executor postExecutor2 = new TaskExecutor(exportHandler, 0);
                        for (Object task2 : taskQueue) {
                            ((ListenableFuture) task2).addListener(new ExportTask(counter2, exportHandler, recording, 0), postExecutor2);
                        }
                        return;
                    }
                    return;
                } catch (Throwable th2) {
                    // Any throwable, checked or not, leaves run() unchanged through rethrow, whose
                    // generic cast keeps the compiler from demanding a throws clause.
                    throw rethrow(th2);
                }
            case 1:
                String inputPath = (String) this.first;
                int frameCount = this.index;
                WatchdogPlugin plugin = (WatchdogPlugin) this.second;
                FileCallback result = (FileCallback) this.extra;
                File videoFile = new File(inputPath);
                // Frames are written next to the video, in a folder named after the file name without
                // its extension.
                File frameDir = new File(videoFile.getParentFile(), "frames_".concat(FilesKt.getNameWithoutExtension(videoFile)));
                // Stays an empty list unless the whole extraction finishes. A missing file, a
                // zero or unreadable duration, or an exception part way through all answer with
                // it, even after some frames were written.
                Object result2 = CollectionsKt.emptyList();
                if (videoFile.isFile()) {
                    // Requests are clamped to 1 to 6 frames, so 0 or a negative count still makes
                    // one attempt and 10 makes six.
                    int frameCount2 = RangesKt.coerceIn(frameCount, 1, 6);
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(videoFile.getAbsolutePath());
                        String extractMetadata = retriever.extractMetadata(9);
                        // A missing or non-numeric duration becomes 0, which skips extraction
                        // entirely.
                        Long durationMs = extractMetadata != null ? StringsKt.toLongOrNull(extractMetadata) : null;
                        if (durationMs == null) {
                            durationMs = 0L;
                        }
                        long durationLong = durationMs;
                        if (durationLong > 0) {
                            frameDir.mkdirs();
                            ArrayList<Object> frameFiles = new ArrayList<>();
                            for (int it = 0; it < frameCount2; it++) {
                                // A single frame is taken at the midpoint; otherwise positions
                                // spread evenly from 10% to 90% of the duration. With 5 frames
                                // they are 0.1, 0.3, 0.5, 0.7 and 0.9, and a 10000 ms video at 0.3
                                // gives timeUs 3000000.
                                double position = frameCount2 == 1
                                        ? 0.5
                                        : 0.1 + ((it * 0.8) / (frameCount2 - 1));
                                long timeUs = (long) (((double) durationLong) * position * 1000.0);
                                Bitmap frame = retriever.getFrameAtTime(timeUs, 2);
                                // A frame the retriever cannot produce is skipped, so the list can
                                // hold fewer files than requested.
                                if (frame == null) {
                                    continue;
                                } else {
                                    // Names keep the slot index and the time in milliseconds, e.g.
                                    // frame_1_3000.jpg for the example above, so a skipped slot
                                    // leaves a gap in the numbering.
                                    File frameFile = new File(frameDir, "frame_" + it + "_" + (timeUs / 1000) + ".jpg");
                                    FileOutputStream fileOutputStream = new FileOutputStream(frameFile);
                                    try {
                                        Bitmap scaled = frame;
                                        // Frames wider than 1280 pixels are scaled to width 1280
                                        // keeping the aspect ratio: 1920x1080 gives f of 2/3 and
                                        // height 720, and the floor of 1 keeps very flat frames at
                                        // a valid height.
                                        if (frame.getWidth() > 1280) {
                                            float f = 1280.0f / frame.getWidth();
                                            int height = MathKt.roundToInt(frame.getHeight() * f);
                                            if (height < 1) height = 1;
                                            scaled = Bitmap.createScaledBitmap(frame, 1280, height, true);
                                        }
                                        // The scaled copy is recycled right after compressing,
                                        // while the original frame is recycled only after the
                                        // stream is closed.
                                        scaled.compress(Bitmap.CompressFormat.JPEG, 82, fileOutputStream);
                                        if (scaled != frame) {
                                            scaled.recycle();
                                        }
                                    } catch (Throwable compressError) {
                                        try {
                                            throw compressError;
                                        } finally {
                                            CloseableKt.closeFinally(fileOutputStream, compressError);
                                        }
                                    }
                                    fileOutputStream.close();
                                    frame.recycle();
                                    frameFiles.add(frameFile);
                                }
                            }
                            result2 = frameFiles;
                        }
                    } catch (Exception e) {
                        // Any failure while extracting answers with the empty result.
                    } finally {
                        try {
                            retriever.release();
                        } catch (Throwable ignored) {
                        }
                    }
                }
                // Whatever list was reached, full or empty, goes to the callback through
                // DispatchTask kind 2 on the plugin's main handler.
                plugin.mainHandler.post(new DispatchTask(2, result, result2));
                return;
            case 2: {
                CodecController controller = (CodecController) this.first;
                int errorType = this.index;
                // The message comes from second, the error type from index and the throwable from
                // extra.
                controller.notifyError((String) this.second, errorType, (Throwable) this.extra);
                return;
            }
            default:
                // Handles one encoder output buffer: each failed check leaves shouldDrop true, so
                // the buffer goes back to the codec near the end instead of to the sink.
                CodecCallbackAdapter adapter = (CodecCallbackAdapter) this.first;
                MediaCodec.BufferInfo bufferInfo = (MediaCodec.BufferInfo) this.second;
                MediaCodec codec = (MediaCodec) this.extra;
                int bufferIndex = this.index;

                // After a reset the buffer is ignored with only a warning and no further steps.
                if (adapter.codecReset) {
                    AppLog.warn(adapter.controller.tag, "Receives frame after codec is reset.");
                    return;
                }

                // Output buffers are only handled in the states with ordinals 1 to 6.
                switch (adapter.controller.state.ordinal()) {
                    case 0:
                    case 7:
                    case 8:
                        return;

                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        CodecController stateOwner;
                        CodecOutputSink outputSink;
                        Executor callbackExecutor;
                        // Sink and executor are read together under the controller's lock so this
                        // buffer uses a matching pair.
                        synchronized (adapter.controller.lock) {
                            stateOwner = adapter.controller;
                            outputSink = stateOwner.outputSink;
                            callbackExecutor = stateOwner.callbackExecutor;
                        }

                        boolean isSkipAdjust = false;
                        // Below API 30, video timestamps go through convertTimestamp unless the
                        // time scale is exactly 1:1 (numerator equal to denominator, e.g. 30/30);
                        // a null scale still converts.
                        if (Build.VERSION.SDK_INT < 30 && stateOwner.isVideoEncoder) {
                            Rational r = stateOwner.timeScale;
                            isSkipAdjust = r != null && r.getDenominator() == r.getNumerator();
                            if (!isSkipAdjust) {
                                bufferInfo.presentationTimeUs = adapter.controller.convertTimestamp(bufferInfo.presentationTimeUs);
                            }
                        }

                        // Only the first handled buffer posts a notifier with code 1 to the sink;
                        // a rejected executor is logged and the buffer is still processed.
                        if (!adapter.startNotified) {
                            adapter.startNotified = true;
                            try {
                                callbackExecutor.execute(new ListenerNotifier(outputSink, 1));
                            } catch (RejectedExecutionException e) {
                                AppLog.error(adapter.controller.tag, "Unable to post to the supplied executor.", e);
                            }
                        }

                        // Stays true unless a branch below decides to send the buffer; it drives
                        // the release step after the checks.
                        boolean shouldDrop = true;

                        if (adapter.endOfStreamReached) {
                            AppLog.debug(adapter.controller.tag, "Drop buffer by already reach end of stream.");
                        } else if (bufferInfo.size <= 0) {
                            AppLog.debug(adapter.controller.tag, "Drop buffer by invalid buffer size.");
                        } else if ((bufferInfo.flags & 2) != 0) {
                            AppLog.debug(adapter.controller.tag, "Drop buffer by codec config.");
                        } else {
                            // The optional mapper rewrites the timestamp before the ordering and
                            // range checks, so both see mapped time.
                            if (adapter.timestampMapper != null) {
                                bufferInfo.presentationTimeUs = adapter.timestampMapper.map(bufferInfo.presentationTimeUs);
                            }

                            // Timestamps must rise strictly; an equal or earlier one is dropped
                            // and leaves lastPresentationTimeUs as it was.
                            if (bufferInfo.presentationTimeUs <= adapter.lastPresentationTimeUs) {
                                AppLog.debug(adapter.controller.tag, "Drop buffer by out of order buffer from MediaCodec.");
                            } else {
                                adapter.lastPresentationTimeUs = bufferInfo.presentationTimeUs;

                                CodecController controller = adapter.controller;
                                // The range check uses the time before any paused duration is
                                // subtracted.
                                if (!controller.startStopRange.contains(Long.valueOf(bufferInfo.presentationTimeUs))) {
                                    AppLog.debug(controller.tag, "Drop buffer by not in start-stop range.");
                                    CodecController controller2 = adapter.controller;
                                    // A buffer at or past the stop bound ends a pending stop:
                                    // stopFuture is cancelled, this buffer's time becomes the last
                                    // data time, and clearing stopPending keeps finishStop from
                                    // running again here.
                                    if (controller2.stopPending && bufferInfo.presentationTimeUs >= ((Long) controller2.startStopRange.getUpper()).longValue()) {
                                        Future future = adapter.controller.stopFuture;
                                        if (future != null) {
                                            future.cancel(true);
                                        }
                                        adapter.controller.lastDataStopUs = bufferInfo.presentationTimeUs;
                                        adapter.controller.finishStop();
                                        adapter.controller.stopPending = false;
                                    }
                                } else {
                                    long trackTimeUs = bufferInfo.presentationTimeUs;
                                    ArrayDeque<Range<Long>> pausedRanges = adapter.controller.pausedRanges;
                                    // Paused ranges that ended before this buffer are removed
                                    // oldest first and their lengths added to totalPausedUs; the
                                    // loop stops at the first range still reaching the buffer. A
                                    // range 2000000 to 3500000 seen by a buffer at 4000000 adds
                                    // 1500000.
                                    while (!pausedRanges.isEmpty()) {
                                        Range<Long> pausedRange = pausedRanges.getFirst();
                                        if (trackTimeUs <= pausedRange.getUpper()) {
                                            break;
                                        }
                                        pausedRanges.removeFirst();
                                        adapter.controller.totalPausedUs += pausedRange.getUpper() - pausedRange.getLower();
                                        AppLog.debug(adapter.controller.tag, "Total paused duration = " + Durations.readable(adapter.controller.totalPausedUs));
                                    }

                                    // The search stops at the first range that begins after the buffer.
                                    boolean inPauseRange = false;
                                    for (Range<Long> range : pausedRanges) {
                                        if (range.contains(Long.valueOf(bufferInfo.presentationTimeUs))) {
                                            inPauseRange = true;
                                            break;
                                        }
                                        if (bufferInfo.presentationTimeUs < range.getLower()) {
                                            break;
                                        }
                                    }
                                    // Entering a pause posts the notifier to the sink; the input
                                    // itself is paused only when the controller is PAUSED and the
                                    // quirk for its encoder type is absent: the timestamp quirk
                                    // for audio, the suspend-time quirk for video.
                                    if (!adapter.inPauseState && inPauseRange) {
                                        AppLog.debug(adapter.controller.tag, "Switch to pause state");
                                        adapter.inPauseState = true;
                                        Executor postExecutor;
                                        CodecOutputSink sink;
                                        synchronized (adapter.controller.lock) {
                                            postExecutor = adapter.controller.callbackExecutor;
                                            sink = adapter.controller.outputSink;
                                        }
                                        postExecutor.execute(new ListenerNotifier(sink, 1));
                                        if (adapter.controller.state == EncoderState.PAUSED && (adapter.controller.isVideoEncoder || QuirkRegistry.INSTANCE.get(AudioEncoderIgnoresInputTimestampQuirk.class) == null) && (!adapter.controller.isVideoEncoder || QuirkRegistry.INSTANCE.get(VideoEncoderSuspendDoesNotIncludeSuspendTimeQuirk.class) == null)) {
                                            Pausable pausable = adapter.controller.input;
                                            if (pausable instanceof SurfaceEncoderInput) {
                                                ((SurfaceEncoderInput) pausable).setActive(false);
                                            }
                                            adapter.controller.setInputPaused(true);
                                        }
                                        // This buffer's time marks where data stopped, and a
                                        // pending stop is completed here as well.
                                        adapter.controller.lastDataStopUs = bufferInfo.presentationTimeUs;
                                        if (adapter.controller.stopPending) {
                                            Future future2 = adapter.controller.stopFuture;
                                            if (future2 != null) {
                                                future2.cancel(true);
                                            }
                                            adapter.controller.finishStop();
                                            adapter.controller.stopPending = false;
                                        }
                                    } else if (adapter.inPauseState && !inPauseRange) {
                                        AppLog.debug(adapter.controller.tag, "Switch to resume state");
                                        adapter.inPauseState = false;
                                        // Resuming on a video non-key frame makes the next sent
                                        // buffer wait for a key frame.
                                        if (adapter.controller.isVideoEncoder && (bufferInfo.flags & 1) == 0) {
                                            adapter.keyFrameRequired = true;
                                        }
                                    }

                                    if (adapter.inPauseState) {
                                        AppLog.debug(adapter.controller.tag, "Drop buffer by pause.");
                                    } else {
                                        // Output time subtracts all pause time folded so far: a
                                        // buffer at 4000000 after 1500000 of pause becomes
                                        // 2500000, which must exceed lastSentTimeUs.
                                        long candidateTime = adapter.controller.totalPausedUs > 0 ? bufferInfo.presentationTimeUs - adapter.controller.totalPausedUs : bufferInfo.presentationTimeUs;
                                        if (candidateTime <= adapter.lastSentTimeUs) {
                                            AppLog.debug(adapter.controller.tag, "Drop buffer by adjusted time is less than the last sent time.");
                                            // A dropped video key frame means the next video
                                            // buffer must again be a key frame.
                                            if (adapter.controller.isVideoEncoder && (bufferInfo.flags & 1) != 0) {
                                                adapter.keyFrameRequired = true;
                                            }
                                        } else {
                                            // The first video buffer ever sent must be a key
                                            // frame; until one arrives, each non-key buffer is
                                            // dropped and another key frame is requested.
                                            if (!adapter.dataSent && !adapter.keyFrameRequired && adapter.controller.isVideoEncoder) {
                                                adapter.keyFrameRequired = true;
                                            }
                                            if (adapter.keyFrameRequired) {
                                                if ((bufferInfo.flags & 1) == 0) {
                                                    AppLog.debug(adapter.controller.tag, "Drop buffer by not a key frame.");
                                                    adapter.controller.requestKeyFrame();
                                                } else {
                                                    adapter.keyFrameRequired = false;
                                                    shouldDrop = false;
                                                }
                                            } else {
                                                shouldDrop = false;
                                            }

                                            if (!shouldDrop) {
                                                if (!adapter.dataSent) {
                                                    adapter.dataSent = true;
                                                    AppLog.debug(adapter.controller.tag, "data timestampUs = " + bufferInfo.presentationTimeUs + ", data timebase = " + adapter.controller.timebase + ", current system uptimeMs = " + SystemClock.uptimeMillis() + ", current system realtimeMs = " + SystemClock.elapsedRealtime());
                                                }

                                                // Same rule as the check above; only when the result
                                                // differs from the codec's time is a new BufferInfo
                                                // built, so the codec's own info is never rewritten.
                                                candidateTime = adapter.controller.totalPausedUs > 0 ? bufferInfo.presentationTimeUs - adapter.controller.totalPausedUs : bufferInfo.presentationTimeUs;
                                                MediaCodec.BufferInfo outputInfo = bufferInfo;
                                                if (bufferInfo.presentationTimeUs != candidateTime) {
                                                    Preconditions.checkState(null, candidateTime > adapter.lastSentTimeUs);
                                                    MediaCodec.BufferInfo adjustedInfo = new MediaCodec.BufferInfo();
                                                    adjustedInfo.set(bufferInfo.offset, bufferInfo.size, candidateTime, bufferInfo.flags);
                                                    outputInfo = adjustedInfo;
                                                }

                                                // Recorded before sending, so later buffers are
                                                // ordered against this time even if the send then
                                                // fails.
                                                adapter.lastSentTimeUs = outputInfo.presentationTimeUs;
                                                try {
                                                    CodecState state = new CodecState(codec, bufferIndex, outputInfo);
                                                    adapter.sendOutput(state, outputSink, callbackExecutor);
                                                    shouldDrop = false;
                                                } catch (MediaCodec.CodecException e) {
                                                    adapter.controller.handleError(e.getMessage(), 1, e);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Passing false hands the buffer back to the codec without rendering it.
                        if (shouldDrop) {
                            try {
                                adapter.controller.mediaCodec.releaseOutputBuffer(bufferIndex, false);
                            } catch (MediaCodec.CodecException e) {
                                adapter.controller.handleError(e.getMessage(), 1, e);
                                return;
                            }
                        }

                        if (!adapter.endOfStreamReached) {
                            // The end-of-stream flag ends the stream, except on the first buffer
                            // when the premature-end quirk is present, where it is ignored;
                            // otherwise a buffer past the stop bound ends it when stop checks are
                            // on and a stop time is set. Dropped buffers reach this step too.
                            if ((bufferInfo.flags & 4) == 0 || (adapter.firstBuffer && QuirkRegistry.INSTANCE.get(PrematureEndOfStreamVideoQuirk.class) != null)) {
                                if (adapter.stopCheckEnabled && adapter.controller.stopTimeSet && bufferInfo.presentationTimeUs > ((Long) adapter.controller.startStopRange.getUpper()).longValue()) {
                                    adapter.signalEndOfStream();
                                }
                            } else {
                                adapter.signalEndOfStream();
                            }
                        }

                        // Cleared after the first buffer whatever its outcome, unless an earlier
                        // return skipped this, so the quirk exemption covers only that buffer.
                        if (adapter.firstBuffer) {
                            adapter.firstBuffer = false;
                        }
                        return;

                    default:
                        PlatformLogs.report("Unknown state: ", adapter.controller.state);
                }
                return;
        }
    }

    /**
     * Builds the output-buffer job with kind 3, which run handles in its default branch.
     */
    public MultiTaskRunnable(CodecCallbackAdapter adapter, MediaCodec.BufferInfo bufferInfo, MediaCodec mediaCodec, int index) {
        kind = 3;
        first = adapter;
        second = bufferInfo;
        extra = mediaCodec;
        this.index = index;
    }

    /**
     * Kind decides how run casts the four fields; a mismatch shows up only as a ClassCastException
     * when run executes.
     */
    public MultiTaskRunnable(Object first, int index, Object second, Object extra, int kind) {
        this.kind = kind;
        this.first = first;
        this.index = index;
        this.second = second;
        this.extra = extra;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
