/*
 * Dispatches a set of small callback and cleanup tasks, picking one by an integer opcode and
 * treating the two untyped payloads as that task's inputs. Some tasks hand off to others by
 * building a new TaskRunnable and posting it to an executor: opcode 0 posts opcode 2 to a pipeline
 * executor, and opcode 20 posts opcode 21 to the encoder's callback executor. A few tasks assert
 * they are on the main thread, and others take the lock of the tracker, layout, encoder or surface
 * they touch. Any opcode outside 0 to 28 falls through to a final step that forwards payload2 to a
 * nested file callback.
 */
package app.dispatch;

import app.camera2.ResultCallback;
import app.camera2.SmoothingState;
import androidx.camera.core.Logger;
import app.camera3.MainThreadChecker;
import app.camera3.Preconditions;

import android.media.MediaCodec;
import android.media.MediaFormat;

import androidx.lifecycle.a0_2;
import androidx.lifecycle.Observer;
import runtime.TargetRunnable;

import core.CaptureKey;
import core.ImageCaptureException;

import impl.CameraLifecycle;
import impl.DeferrableSurface;
import impl.ExecutorKey;
import impl.LiveDataObserver;
import impl.NamedLiveData;
import impl.ResultHolder;
import impl.SessionHolder;
import impl.ValueHolder;
import impl.WatermarkLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import encoder.EncoderCallback;
import encoder.EncoderImpl;
import encoder.EncoderRegistry;
import encoder.EncoderRequest;
import encoder.EncoderSession;
import encoder.PlaceInfo;

import scanner.BarcodeScanner;
import scanner.ScannerHandler;

import collections.MapUtils;

import lang.MapEntry;
import lang.Outcome;

import callbacks.FileCallback;

import app.callbacks.CallbackDispatcher;

import audio.AudioSource;

import futures.CompleterFuture;

import channel.EventReplier;
import channel.EventSink;

import photo.PhotoResult;

import frame.FrameData;

import logging.StateLogger;

import tracking.SurfaceTracker;

import startup.CameraStartInfo;

// Runs one of several small tasks, chosen by the opcode, on its two payloads.
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run; each value from 0 to 28 has its own case, and any other value
     * reaches the fallback after the switch.
     */
    public final int opcode;
    /**
     * Its meaning depends on the opcode, and each case casts it to the type it expects, so a
     * mismatched payload fails with ClassCastException when run executes, not at construction.
     */
    public final Object payload1;
    public final Object payload2;

    /**
     * Only stores the three values; nothing is checked until run.
     */
    public TaskRunnable(int opcode, Object payload1, Object payload2) {
        this.opcode = opcode;
        this.payload1 = payload1;
        this.payload2 = payload2;
    }

    /**
     * Every case returns or throws at its end, so the statements after the switch run only for
     * unmatched opcodes.
     */
    @Override
    public final void run() {
        switch (opcode) {
            case 0:
            {
                // Failure path for one processing request: logs it, then forwards the error to the
                // pipeline callback unless the step was aborted.
                CameraController cameraController = (CameraController)this.payload1;
                ImageCaptureException imageCaptureException = (ImageCaptureException)this.payload2;
                String requestId = cameraController.requestId;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("onProcessFailure: request ID = ");
                stringBuilder.append(requestId);
                // The log line carries the controller's request id, and the exception is attached
                // to it.
                Logger.logFailure("ProcessingRequest", stringBuilder.toString(), imageCaptureException);
                ProcessingStep processingStep = cameraController.step;
                MainThreadChecker.checkMainThread();
                // An aborted step gets no error delivery at all.
                if (!processingStep.aborted) {
                    // Fails with IllegalStateException if the capture future has not completed
                    // yet.
                    Preconditions.checkState("onImageCaptured() must be called before onFinalResult()", processingStep.captureFuture.isDone());
                    processingStep.markComplete();
                    MainThreadChecker.checkMainThread();
                    ProcessingPipeline processingPipeline = processingStep.pipeline;
                    // The error reaches the callback later, as opcode 2, on the pipeline's own
                    // executor rather than on this thread.
                    processingPipeline.executor.execute(new TaskRunnable(2, processingPipeline, imageCaptureException));
                }
                return;
            }
            case 1:
            {
                CaptureSession captureSession = (CaptureSession)this.payload1;
                ProcessingStep processingStep = (ProcessingStep)this.payload2;
                // Drops the finished step from the session's pending set.
                captureSession.pendingSteps.remove(processingStep);
                return;
            }
            case 2:
            {
                ProcessingPipeline processingPipeline = (ProcessingPipeline)this.payload1;
                ImageCaptureException imageCaptureException = (ImageCaptureException)this.payload2;
                SmoothingState callback = processingPipeline.callback;
                // With no callback set, the error is not delivered; reportError is called with a
                // fixed message instead.
                if (callback != null) {
                    callback.onCaptureError(imageCaptureException);
                } else {
                    AudioSource.reportError("One and only one callback is allowed.");
                }
                return;
            }
            case 3:
            {
                ProcessingPipeline processingPipeline = (ProcessingPipeline)this.payload1;
                PhotoResult photoResult = (PhotoResult)this.payload2;
                SmoothingState callback = processingPipeline.callback;
                // Both the callback and the result must be present, otherwise NullPointerException
                // is thrown before any reply is sent.
                Objects.requireNonNull(callback);
                Objects.requireNonNull(photoResult);
                // The callback's first element holds the replier and its second the output file;
                // the reply carries that file's absolute path.
                ResultCallback resultCallback = (ResultCallback)callback.first;
                String absolutePath = ((File)callback.second).getAbsolutePath();
                EventReplier eventReplier = resultCallback.replier;
                Throwable throwable = Outcome.exceptionOrNull(absolutePath);
                // A null from exceptionOrNull means success, and the path is returned; otherwise
                // the replier gets error code "photo_failed" with the throwable's message.
                if (throwable == null) {
                    eventReplier.success(absolutePath);
                } else {
                    eventReplier.error("photo_failed", throwable.getMessage(), null);
                }
                return;
            }
            case 4:
            {
                SessionHolder sessionHolder = (SessionHolder)this.payload1;
                Set set = (Set)this.payload2;
                SurfaceTracker tracker = sessionHolder.tracker;
                // Must run on the main thread; the key removal itself happens under the tracker's
                // lock.
                MainThreadChecker.checkMainThread();
                synchronized (tracker.lock) {
                    // For each requested key, removes every tracked key whose id equals its id,
                    // which can be several keys per id; for example, tracked keys A1 and A2 that
                    // share id A are both removed when one requested key has id A.
                    Iterator iterator = set.iterator();
                    while (true) {
                        if (!iterator.hasNext()) break;
                        CaptureKey captureKey = (CaptureKey)iterator.next();
                        Iterable collection = tracker.keyedSurfaces.keySet();
                        // Matches are gathered in a separate list first and removed afterwards, so
                        // the key set is not changed while it is being iterated.
                        ArrayList arrayList = new ArrayList();
                        Iterator iterator2 = collection.iterator();
                        while (true) {
                            if (!iterator2.hasNext()) break;
                            Object e = iterator2.next();
                            if (((CaptureKey)e).id.equals(captureKey.id)) {
                                arrayList.add(e);
                            }
                        }
                        Iterator iterator3 = arrayList.iterator();
                        while (iterator3.hasNext()) {
                            CaptureKey captureKey2 = (CaptureKey)iterator3.next();
                            tracker.keyedSurfaces.remove(captureKey2);
                        }
                    }
                    return;
                }
            }
            case 5:
            {
                CameraLifecycle cameraLifecycle = (CameraLifecycle)this.payload1;
                Observer observer = (Observer)this.payload2;
                // The observer is passed to the state data's removeObserver method, which is not shown here.
                cameraLifecycle.getCameraInfo().getStateData().removeObserver(observer);
                return;
            }
            case 6:
            {
                NamedLiveData namedLiveData = (NamedLiveData)this.payload1;
                LiveDataObserver liveDataObserver = (LiveDataObserver)this.payload2;
                // Hands the observer to the named live data through f.
                namedLiveData.getLiveData().f(liveDataObserver);
                return;
            }
            case 7:
            {
                WatermarkLayout watermarkLayout = (WatermarkLayout)this.payload1;
                CameraLifecycle cameraLifecycle = (CameraLifecycle)this.payload2;
                // Under the layout lock, removes the camera; once the set is empty, the deinit
                // completer is completed with null and both it and its future are cleared.
                synchronized (watermarkLayout.lock) {
                    watermarkLayout.cameras.remove(cameraLifecycle);
                    if (watermarkLayout.cameras.isEmpty()) {
                        // getClass throws NullPointerException when no completer is set, before
                        // set is reached.
                        watermarkLayout.deinitCompleter.getClass();
                        watermarkLayout.deinitCompleter.set(null);
                        watermarkLayout.deinitCompleter = null;
                        watermarkLayout.deinitFuture = null;
                    }
                    return;
                }
            }
            case 8:
            {
                ResultHolder resultHolder = (ResultHolder)this.payload1;
                ExecutorKey executorKey = (ExecutorKey)this.payload2;
                try {
                    // Keeps the checked exceptions of the handlers below reachable.
                    if (false) {
                        throw (ExecutionException) null;
                    }
                    if (false) {
                        throw (InterruptedException) null;
                    }
                    // Passes the future's stored result to onData; either checked exception is
                    // routed to onError instead.
                    executorKey.onData(resultHolder.future.result);
                    return;
                }
                catch (ExecutionException executionException) {
                    executorKey.onError(executionException);
                    return;
                }
                catch (InterruptedException interruptedException) {
                    executorKey.onError(interruptedException);
                    return;
                }
            }
            case 9:
            {
                DeferrableSurface surface = (DeferrableSurface)this.payload1;
                String stackTrace = (String)this.payload2;
                try {
                    // Blocks this thread until the surface's termination future completes.
                    surface.terminationFuture.get();
                    // Decrements the active surface count and logs it with the total; for example,
                    // an active count of 3 becomes 2 and is printed beside the unchanged total.
                    surface.printCounts(DeferrableSurface.activeCount.decrementAndGet(), DeferrableSurface.totalCount.get(), "Surface terminated");
                    return;
                }
                catch (java.lang.Exception exception) {
                    Logger.logError("DeferrableSurface", "Unexpected surface termination for " + surface + "\nStack Trace:\n" + stackTrace);
                    Throwable throwable = exception;
                    // The closed flag and use count are read under the surface lock, so the
                    // message shows values taken together.
                    synchronized (surface.lock) {
                        String message = String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.", surface, surface.closed, surface.useCount);
                        throw new IllegalArgumentException(message, throwable);
                    }
                }
            }
            case 10:
            {
                SmoothingState smoothingState = (SmoothingState)this.payload1;
                ExecutorKey executorKey = (ExecutorKey)this.payload2;
                // Reads the current value from the observable held in the state's first element;
                // nothing is delivered when no value has been set yet.
                ValueHolder valueHolder = (ValueHolder)((a0_2)smoothingState.first).d();
                if (valueHolder != null) {
                    executorKey.onData(valueHolder.value);
                    return;
                }
                return;
            }
            case 11:
            {
                SmoothingState smoothingState = (SmoothingState)this.payload1;
                CompleterFuture completer = (CompleterFuture)this.payload2;
                ValueHolder valueHolder = (ValueHolder)((a0_2)smoothingState.first).d();
                // Unlike opcode 10, an absent value fails the future with IllegalStateException
                // instead of being skipped.
                if (valueHolder == null) {
                    completer.setException(new IllegalStateException("Observable has not yet been initialized with a value."));
                    return;
                }
                completer.set(valueHolder.value);
                return;
            }
            case 12:
            {
                Map.Entry entry = (Map.Entry)this.payload1;
                ValueHolder valueHolder = (ValueHolder)this.payload2;
                // The entry's key is the observer to notify.
                ExecutorKey executorKey = (ExecutorKey)entry.getKey();
                // getClass makes a null holder throw NullPointerException before any observer is
                // called.
                valueHolder.getClass();
                executorKey.onData(valueHolder.value);
                return;
            }
            case 13:
            {
                EncoderImpl encoderImpl = (EncoderImpl)this.payload1;
                EncoderSession encoderSession = (EncoderSession)this.payload2;
                // Removes a finished session from the encoder's active set.
                encoderImpl.activeSessions.remove(encoderSession);
                return;
            }
            case 14:
            {
                Executor executor = (Executor)this.payload1;
                PlaceInfo placeInfo = (PlaceInfo)this.payload2;
                Objects.requireNonNull(placeInfo);
                // Runs a TargetRunnable built with the place info and code 14 on the supplied
                // executor; the requireNonNull just before rejects a null place info on this
                // thread, not on the executor.
                executor.execute(new TargetRunnable(placeInfo, 14));
                return;
            }
            case 15:
            {
                EncoderImpl encoderImpl = (EncoderImpl)this.payload1;
                CompleterFuture completer = (CompleterFuture)this.payload2;
                // Removes the completer from the encoder's pending set.
                encoderImpl.pendingCompleters.remove(completer);
                return;
            }
            case 16:
            {
                Map.Entry entry = (Map.Entry)this.payload1;
                FrameData frameData = (FrameData)this.payload2;
                ((ExecutorKey)entry.getKey()).onData(frameData);
                return;
            }
            case 17:
            {
                EncoderRegistry encoderRegistry = (EncoderRegistry)this.payload1;
                ExecutorKey executorKey = (ExecutorKey)this.payload2;
                Map map = encoderRegistry.observers;
                // getClass rejects a null key with NullPointerException before the map is touched.
                executorKey.getClass();
                map.remove(executorKey);
                return;
            }
            case 18:
            {
                ExecutorKey executorKey = (ExecutorKey)this.payload1;
                FrameData frameData = (FrameData)this.payload2;
                // Delivers one frame to the observer directly on the current thread.
                executorKey.onData(frameData);
                return;
            }
            case 19:
            {
                PlaceInfo placeInfo = (PlaceInfo)this.payload1;
                MediaCodec.CodecException codecException = (MediaCodec.CodecException)this.payload2;
                EncoderImpl encoderImpl = placeInfo.encoder;
                // Codec errors are handled only in states with ordinals 1 to 6, with error code 1
                // and the codec's message; ordinals 0, 7 and 8 drop the error, so an encoder in
                // state 7 ignores it, and any other ordinal is reported as unknown.
                switch (encoderImpl.state.ordinal()) {
                    case 1: 
                    case 2: 
                    case 3: 
                    case 4: 
                    case 5: 
                    case 6: {
                        encoderImpl.handleError(codecException.getMessage(), 1, codecException);
                        return;
                    }
                    case 0: 
                    case 7: 
                    case 8: {
                        return;
                    }
                }
                StateLogger.reportUnknown("Unknown state: ", encoderImpl.state);
                return;
            }
            case 20:
            {
                PlaceInfo placeInfo = (PlaceInfo)this.payload1;
                MediaFormat mediaFormat = (MediaFormat)this.payload2;
                boolean codecReset = placeInfo.codecReset;
                EncoderImpl encoderImpl = placeInfo.encoder;
                // A format change that arrives after the codec was reset is only logged.
                if (codecReset) {
                    Logger.logWarning(encoderImpl.tag, "Receives onOutputFormatChanged after codec is reset.");
                } else {
                    // Uses the same state gating as opcode 19: ordinals 1 to 6 forward the format,
                    // 0, 7 and 8 drop it, and others are reported as unknown.
                    switch (encoderImpl.state.ordinal()) {
                        case 1: 
                        case 2: 
                        case 3: 
                        case 4: 
                        case 5: 
                        case 6: {
                            EncoderCallback encoderCallback;
                            Executor executor;
                            Object lock = placeInfo.encoder.lock;
                            // The callback and executor are read together under the encoder lock,
                            // and the executor is called only after the lock is released.
                            synchronized (lock) {
                                EncoderImpl encoderImpl2 = placeInfo.encoder;
                                encoderCallback = encoderImpl2.callback;
                                executor = encoderImpl2.callbackExecutor;
                            }
                            try {
                                // Delivers the new format as opcode 21 on the callback executor;
                                // if that executor rejects the task, the rejection is logged and
                                // the format change is lost.
                                executor.execute(new TaskRunnable(21, encoderCallback, mediaFormat));
                            }
                            catch (RejectedExecutionException rejectedExecutionException) {
                                Logger.logException(placeInfo.encoder.tag, "Unable to post to the supplied executor.", rejectedExecutionException);
                            }
                            return;
                        }
                        case 0: 
                        case 7: 
                        case 8: {
                            return;
                        }
                    }
                    StateLogger.reportUnknown("Unknown state: ", placeInfo.encoder.state);
                }
                return;
            }
            case 21:
            {
                EncoderCallback encoderCallback = (EncoderCallback)this.payload1;
                MediaFormat mediaFormat = (MediaFormat)this.payload2;
                // Wraps the format in a CallbackDispatcher with code 20 before handing it to the
                // callback.
                encoderCallback.onOutputConfigUpdate(new CallbackDispatcher(mediaFormat, 20));
                return;
            }
            case 22:
            {
                EncoderCallback encoderCallback = (EncoderCallback)this.payload1;
                EncoderRequest encoderRequest = (EncoderRequest)this.payload2;
                // Forwards encoded output to the callback on whatever thread runs this task.
                encoderCallback.onEncodedData(encoderRequest);
                return;
            }
            case 23:
            {
                ScannerHandler scannerHandler = (ScannerHandler)this.payload1;
                Object data = this.payload2;
                EventSink eventSink = scannerHandler.eventSink;
                // Events are dropped silently when no sink is attached.
                if (eventSink != null) {
                    eventSink.success(data);
                    return;
                }
                return;
            }
            case 24:
            {
                ScannerHandler scannerHandler = (ScannerHandler)this.payload1;
                String message = (String)this.payload2;
                EventSink eventSink = scannerHandler.eventSink;
                if (eventSink != null) {
                    // Reports the message as an error with a fixed code; like opcode 23, it is
                    // dropped when no sink is attached.
                    eventSink.error("MOBILE_SCANNER_BARCODE_ERROR", message, null);
                    return;
                }
                return;
            }
            case 25:
            {
                BarcodeScanner barcodeScanner = (BarcodeScanner)this.payload1;
                List list = (List)this.payload2;
                // The pending result is one-shot: it is answered at most once and then cleared, so
                // a later delivery finds null and sends nothing.
                FileCallback fileCallback = barcodeScanner.pendingResult;
                if (fileCallback != null) {
                    // The reply is a map with "name" set to "barcode" and "data" set to the list.
                    fileCallback.success(MapUtils.mapOf(new MapEntry("name", "barcode"), new MapEntry("data", list)));
                }
                barcodeScanner.pendingResult = null;
                return;
            }
            case 26:
            {
                BarcodeScanner barcodeScanner = (BarcodeScanner)this.payload1;
                String message = (String)this.payload2;
                FileCallback fileCallback = barcodeScanner.pendingResult;
                if (fileCallback != null) {
                    // Follows the same one-shot rule as opcode 25, but answers with an error and a
                    // fixed code instead.
                    fileCallback.error("MOBILE_SCANNER_BARCODE_ERROR", message, null);
                }
                barcodeScanner.pendingResult = null;
                return;
            }
            case 27:
            {
                FileCallback fileCallback = (FileCallback)this.payload1;
                CameraStartInfo startInfo = (CameraStartInfo)this.payload2;
                // Width and height are nested in their own "size" map; the other start values sit
                // at the top level of the reply.
                MapEntry[] entries = new MapEntry[]{new MapEntry("textureId", startInfo.textureId), new MapEntry("size", MapUtils.mapOf(new MapEntry("width", startInfo.width), new MapEntry("height", startInfo.height))), new MapEntry("naturalDeviceOrientation", startInfo.naturalDeviceOrientation), new MapEntry("handlesCropAndRotation", startInfo.handlesCropAndRotation), new MapEntry("sensorOrientation", startInfo.sensorOrientation), new MapEntry("currentTorchState", startInfo.currentTorchState), new MapEntry("numberOfCameras", startInfo.numberOfCameras), new MapEntry("cameraDirection", startInfo.cameraDirection)};
                fileCallback.success(MapUtils.mapOf(entries));
                return;
            }
            case 28:
            {
                TargetRunnable task = (TargetRunnable)this.payload1;
                CountDownLatch countDownLatch = (CountDownLatch)this.payload2;
                // countDown runs in finally, so a thread waiting on the latch is released even if
                // the task throws; the exception still propagates to the caller of run.
                try {
                    task.run();
                    return;
                }
                finally {
                    countDownLatch.countDown();
                }
            }
        }
        // Fallback for unmatched opcodes: payload1's delegate must itself be a FileCallback, and
        // it receives payload2 as a success result.
        FileCallback fileCallback = (FileCallback)this.payload1;
        ((FileCallback)fileCallback.delegate).success(this.payload2);
    }
}
