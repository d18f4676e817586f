/*
 * Runs one of thirty deferred operations picked by opCode, with target and payload cast to the
 * types that case expects. Cases 0 to 4 report camera controller errors or deliver file results to
 * a FileCallback. Case 7 tears down a camera runtime and resolves its completer. Cases 12 to 15
 * and 20 to 23 drive recorder and audio source state, and 17 and 18 move work items between states
 * and queues. Cases 24 to 29 route image-processing results to a pipeline executor, and case 27
 * schedules opCode 29, which is the default branch, on that executor. Anything thrown in a case,
 * checked or not, leaves run() unwrapped.
 */
package app.capture;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import app.camera.CameraDispatcher;
import androidx.camera.core.Logger;
import app.codec.AudioRecordConfig;
import app.codec.AudioStreamWrapper;
import app.audio.AudioSource;
import async.ListenableFuture;
import audio.AudioState;
import audio.AudioTask;
import callback.CompleterFuture;
import callbacks.FileCallback;
import core.SerialExecutor;
import errors.Errors;
import holder.ComponentHolder;
import holder.StreamHolder;
import imaging.CameraRuntime;
import kotlin.Lazy;
import kotlin.collections.CollectionsKt;
import lifecycle.Closer;
import pipe.HintsState;
import pipe.PresenceSource;
import pipeline.PipeRuntime;
import provider.CameraProvider;
import recorder.PendingRecord;
import recorder.RecorderContext;
import recorder.RecorderProvider;
import video.PendingTask;
import work.WorkItem;
import work.WorkQueue;
import work.WorkState;
import work.WorkTask;

import d0.a1_2;
import d0.h1_2;
import app.session.SurfaceCallbackHolder;
import d0.k1_2;
import d0.q1_2;
import d0.r1_2;
import core.Releasable;

import d1.e1_2;
import video.SourceState;

import tasks.TaskHandle;

import app.camera3.Preconditions;
import g5.rb;
import g5.w0_2;

import j0.c1_2;
import j0.g2_2;
import j0.h2_2;
import j0.m1_2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DispatchTask implements Runnable {
    /**
     * Branch selector for run(). Values 0 to 28 have their own case, and any other value, such as
     * the 29 posted by case 27, takes the default branch.
     */
    public final int opCode;
    public final Object target;
    public final Object payload;

    public DispatchTask(int opCode, Object target, Object payload) {
        this.opCode = opCode;
        this.target = target;
        this.payload = payload;
    }

    public final void run() {
        try {
            switch (opCode) {
                case 0: {
                    CameraController controller = (CameraController) this.target;
                    Throwable error = (Throwable) this.payload;
                    if (!controller.disposed) {
                        CameraDispatcher events = controller.events;
                        String message = error.getMessage();
                        // The error event carries code overlay_failed and the throwable's message,
                        // or a fixed fallback when the message is null. A disposed controller
                        // drops the error without reporting it.
                        events.sendErrorEvent("overlay_failed", message != null ? message : "\u6c34\u5370\u6e32\u67d3\u5931\u8d25");
                        return;
                    }
                    return;
                }
                case 1: {
                    CameraController controller = (CameraController) this.target;
                    ListenableFuture providerFuture = (ListenableFuture) this.payload;
                    if (!controller.disposed) {
                        try {
                            // Any Exception from providerFuture.get() or from bindCamera(true)
                            // becomes a provider_failed event, with the exception message or a
                            // fixed fallback. A disposed controller skips both the provider
                            // assignment and the bind.
                            controller.cameraProvider = (CameraProvider) providerFuture.get();
                            controller.bindCamera(true);
                        } catch (Exception e) {
                            CameraDispatcher events = controller.events;
                            String message = e.getMessage();
                            events.sendErrorEvent("provider_failed", message == null ? "\u76f8\u673a\u521d\u59cb\u5316\u5931\u8d25" : message);
                        }
                    }
                    return;
                }
                case 2: {
                    FileCallback result = (FileCallback) this.target;
                    Iterable iterable = (Iterable) this.payload;
                    // The list is pre-sized to the iterable's size when it is a Collection, or 10
                    // otherwise. It gets each file's absolute path in iteration order, and an
                    // empty iterable yields an empty list.
                    ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                    for (Object next : iterable) {
                        File file = (File) next;
                        Object absolutePath = file.getAbsolutePath();
                        arrayList.add(absolutePath);
                    }
                    result.success(arrayList);
                    return;
                }
                case 3: {
                    FileCallback result = (FileCallback) this.target;
                    Uri uri = (Uri) this.payload;
                    result.success(uri.toString());
                    return;
                }
                case 4: {
                    FileCallback result = (FileCallback) this.target;
                    SavedPair pair = (SavedPair) this.payload;
                    // The result is always a two-element list, first then second, each converted
                    // with toString().
                    result.success(CollectionsKt.listOf(new String[] {pair.first.toString(), pair.second.toString()}));
                    return;
                }
                case 5: {
                    f0.c_2 selector = (f0.c_2) this.target;
                    k1_2 session = (k1_2) this.payload;
                    Set hashSet = new HashSet();
                    if (selector != null) {
                        hashSet.addAll(selector.a);
                    }
                    session.g.getClass();
                    return;
                }
                case 6: {
                    d0.c_2 value = (d0.c_2) this.target;
                    m1_2 cameraManager2 = (m1_2) this.payload;
                    // Cases 6 and 9 both pass the target to payload.d(); they differ only in the
                    // declared type of the target.
                    cameraManager2.d(value);
                    return;
                }
                case 7: {
                    CameraRuntime instance = (CameraRuntime) this.target;
                    CompleterFuture completer = (CompleterFuture) this.payload;
                    ComponentHolder monitor = instance.components;
                    // getAndSet(true) lets only the first case-7 task on a runtime tear down
                    // hints, presence and the pipe. A repeated task skips straight to the executor
                    // and thread shutdown and still resolves its own completer.
                    if (!((AtomicBoolean) monitor.closed).getAndSet(true)) {
                        HintsState stateTracker = (HintsState) monitor.hints;
                        stateTracker.getClass();
                        stateTracker.active = false;
                        // The reset happens under stateTracker.lock, so another holder of that lock
                        // sees either the old state or the fully cleared state.
                        synchronized (stateTracker.lock) {
                            stateTracker.current = null;
                            stateTracker.count = 0;
                            stateTracker.entries.clear();
                        }
                        PresenceSource idSource = (PresenceSource) monitor.presence;
                        idSource.getClass();
                        Log.i("PipePresenceSrc", "Stopping camera ID flow collection.");
                        // compareAndSet lets only the caller that still sees collecting as true
                        // cancel and clear the job. If collection had already stopped, job is left
                        // as it is.
                        if (idSource.collecting.compareAndSet(true, false)) {
                            TaskHandle job = idSource.job;
                            if (job != null) {
                                job.cancel(null);
                            }
                            idSource.job = null;
                        }
                        // The pipe runtime is closed only if the Lazy was already initialized, so
                        // teardown never creates a runtime just to shut it down.
                        if (((Lazy) monitor.lazyPipe).isInitialized()) {
                            PipeRuntime value = (PipeRuntime) ((Lazy) monitor.lazyPipe).getValue();
                            synchronized (value.lock) {
                                // value.shutDown marks a one-time teardown. A second attempt under the
                                // same lock throws IllegalStateException.
                                if (value.shutDown) {
                                    throw new IllegalStateException("Check failed.");
                                }
                                ((Closer) value.graph.closerProvider.get()).close();
                                value.shutDown = true;
                            }
                        }
                    }
                    // The sequential executor is shut down before the thread quits, and only if it
                    // is not already shut down. Both steps happen under its lock.
                    if (instance.handlerThread != null) {
                        Executor executor = instance.executor;
                        if (executor instanceof SerialExecutor) {
                            SerialExecutor sequentialExecutor = (SerialExecutor) executor;
                            synchronized (sequentialExecutor.lock) {
                                if (!sequentialExecutor.delegate.isShutdown()) {
                                    sequentialExecutor.delegate.shutdown();
                                }
                            }
                        }
                        // quit() is called whenever a handler thread exists, even when the
                        // executor is not a SerialExecutor.
                        instance.handlerThread.quit();
                    }
                    // The completer is resolved only after teardown finishes. An exception thrown
                    // above, such as the failed shutDown check, skips this call and propagates out
                    // of run().
                    completer.set(null);
                    return;
                }
                case 8: {
                    Releasable source1 = (Releasable) this.target;
                    Releasable source2 = (Releasable) this.payload;
                    // source1 must be non-null. source2 is optional and is released second.
                    source1.release();
                    if (source2 != null) {
                        source2.release();
                        return;
                    }
                    return;
                }
                case 9: {
                    d0.m1_2 cameraManager2 = (d0.m1_2) this.target;
                    m1_2 cameraManager3 = (m1_2) this.payload;
                    cameraManager3.d(cameraManager2);
                    return;
                }
                case 10: {
                    r1_2 owner = (r1_2) this.target;
                    j0.i0_2 deferrable = (j0.i0_2) this.payload;
                    t0.m_2 pending = owner.w;
                    rb.a();
                    // pending.e() runs only when the payload is the same object that owner.e()
                    // returns now. A payload that has since been replaced is ignored.
                    if (deferrable == owner.e()) {
                        pending.e();
                        return;
                    }
                    return;
                }
                case 11:
                    ((q1_2) this.target).b((SurfaceCallbackHolder) this.payload);
                    return;
                case 12: {
                    RecorderContext recorder = (RecorderContext) this.target;
                    SourceState state = (SourceState) this.payload;
                    // The new state is stored before the comparison, so sourceState is written
                    // even when it equals the old state.
                    SourceState previousState = recorder.sourceState;
                    recorder.sourceState = state;
                    if (previousState != state) {
                        Logger.d("Recorder", "Video source has transitioned to state: " + state);
                        // INACTIVE has two outcomes. Without activeRecording, the timeout is stopped
                        // and resetSource(false) runs. With activeRecording set, stopPending is marked
                        // and the recording is passed to stopRecording. ACTIVE_NON_STREAMING may
                        // finish the output. Any other state changes nothing further.
                        if (state != SourceState.INACTIVE) {
                            if (state == SourceState.ACTIVE_NON_STREAMING) {
                                Future future = recorder.nonStreamingTimeout;
                                // cancel(false) returns true only if the timeout had neither run
                                // nor been cancelled. So the output goes to RecorderContext.u only
                                // when this transition comes before the timeout, and only if G is
                                // set.
                                if (future != null && future.cancel(false)) {
                                    k1.x_2 output = recorder.G;
                                    if (output != null) {
                                        RecorderContext.u(output);
                                    }
                                }
                                return;
                            }
                            return;
                        } else if (recorder.activeRecording == null) {
                            PendingTask timeout = recorder.pendingStats;
                            if (timeout != null) {
                                // timeout.cancelled makes the cancellation of future happen once.
                                // pendingStats is cleared either way.
                                if (!timeout.cancelled) {
                                    timeout.cancelled = true;
                                    Future pendingFuture = timeout.future;
                                    if (pendingFuture != null) {
                                        pendingFuture.cancel(false);
                                        timeout.future = null;
                                    }
                                }
                                recorder.pendingStats = null;
                            }
                            recorder.resetSource(false);
                            return;
                        } else {
                            // stopPending is set even when recording is null, and in that case
                            // nothing further happens.
                            recorder.stopPending = true;
                            PendingRecord recording = recorder.recording;
                            if (recording != null) {
                                recorder.stopRecording(recording, 4, null);
                                return;
                            }
                            return;
                        }
                    }
                    Logger.d("Recorder", "Video source transitions to the same state: " + state);
                    return;
                }
                case 13:
                    ((Executor) this.target).execute((Runnable) this.payload);
                    return;
                case 14: {
                    PendingRecord recording = (PendingRecord) this.target;
                    e1_2 event = (e1_2) this.payload;
                    // The event reaches the recording's listener on the thread that runs this
                    // task.
                    recording.listener.accept(event);
                    return;
                }
                case 15: {
                    RecorderProvider output = (RecorderProvider) this.target;
                    c1_2 value = (c1_2) this.payload;
                    // M() runs only while the payload is still output.s, so a task queued for a
                    // value that has since been replaced does nothing.
                    if (value == output.s) {
                        output.M();
                        return;
                    }
                    return;
                }
                case 16: {
                    d1.p0_2 observer = (d1.p0_2) this.target;
                    g2_2 observable = (h2_2) this.payload;
                    ((ArrayList) observable.b.Y).remove(observer);
                    observable.e.remove(observer);
                    return;
                }
                case 17: {
                    WorkItem entry = (WorkItem) this.target;
                    WorkState state = (WorkState) this.payload;
                    // Order matters here: state.onStart runs before the state is stored, and
                    // onChange runs after, so onChange sees the new state.
                    entry.getClass();
                    // Sample trace: a WorkState whose onStart logs and an entry whose onChange
                    // reads entry.state. The log runs first, then onChange sees the new state.
                    state.onStart.run();
                    entry.state = state;
                    entry.onChange.run();
                    return;
                }
                case 18: {
                    WorkQueue registry = (WorkQueue) this.target;
                    WorkItem entry = (WorkItem) this.payload;
                    synchronized (registry) {
                        // The snapshot of active is taken before entry is added, so the loop revisits
                        // every earlier entry. If entry was already in active, it is dispatched twice.
                        Set<WorkItem> hashSet = new HashSet(registry.active);
                        registry.waiting.remove(entry);
                        registry.active.add(entry);
                        WorkState state;
                        CameraDispatcher holder;
                        // The byKey mapping for the state's key is kept while holder.target reports
                        // isRunning(). Otherwise it is dropped.
                        if ((state = entry.state) == null || (holder = state.owner) == null || !((WorkTask) holder.target).isRunning()) {
                            if ((state = entry.state) != null && state.key() != null) {
                                HashMap hashMap = registry.byKey;
                                state = entry.state;
                                hashMap.remove(state != null ? state.key() : null);
                            }
                        }
                        // entry is dispatched first, then every entry that was active before it.
                        // All of this happens while holding the registry's monitor, so no other
                        // synchronized access interleaves.
                        registry.dispatch(entry);
                        for (WorkItem other : hashSet) {
                            registry.dispatch(other);
                        }
                    }
                    return;
                }
                case 19:
                    ((e9.m_2) this.target).C((f9.d_2) this.payload);
                    return;
                case 20: {
                    AudioRecordConfig audioSource = (AudioRecordConfig) this.target;
                    StreamHolder callback = (StreamHolder) this.payload;
                    int ordinal = audioSource.state.ordinal();
                    // Ordinals 0 and 1 go on to the callback swap. Ordinal 2 is reported through
                    // Errors.report. Any other ordinal does nothing.
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal == 2) {
                                Errors.report("AudioSource is released");
                                return;
                            } else {
                                return;
                            }
                        }
                    }
                    // Posting the same callback again does not call setStream() a second time.
                    if (audioSource.stream != callback) {
                        audioSource.setStream(callback);
                        return;
                    }
                    return;
                }
                case 21: {
                    AudioRecordConfig audioSource = (AudioRecordConfig) this.target;
                    CompleterFuture completer = (CompleterFuture) this.payload;
                    try {
                        int ordinal = audioSource.state.ordinal();
                        // Release runs only from ordinal 0 or 1, but the completer is resolved in
                        // every state, so a second release request still completes. The callback
                        // is cleared first and RELEASED is set last. Any throwable goes to
                        // completer.setException instead of escaping.
                        if (ordinal == 0 || ordinal == 1) {
                            audioSource.setStream(null);
                            // The return value of getAndSet is ignored; the gate ends up closed
                            // whether or not it already was.
                            audioSource.gate.closed.getAndSet(true);
                            AudioStreamWrapper stream = audioSource.streamWrapper;
                            // getAndSet ensures the stream's release task is scheduled at most once.
                            if (!stream.released.getAndSet(true)) {
                                stream.executor.execute(new AudioTask(stream, 3));
                            }
                            // releaseInternal() runs after the stream release is queued and before
                            // the state becomes RELEASED.
                            audioSource.releaseInternal();
                            audioSource.setState(AudioState.RELEASED);
                        }
                        completer.set(null);
                        return;
                    } catch (Throwable e2) {
                        completer.setException(e2);
                        return;
                    }
                }
                case 22: {
                    AudioRecordConfig audioSource = (AudioRecordConfig) this.target;
                    l_2 listener = (l_2) this.payload;
                    // The audio source's t is copied into h0 of the RecorderContext reached
                    // through listener.Y.
                    double t = audioSource.t;
                    ((RecorderContext) listener.Y).h0 = t;
                    return;
                }
                case 23: {
                    l_2 listener = (l_2) this.target;
                    Throwable error = (Throwable) this.payload;
                    listener.getClass();
                    w0_2.c("Recorder", "Error occurred after audio source started.", error);
                    // Every error is logged. Only instances of g1.f_2 are also passed on to
                    // listener.X.
                    if (error instanceof g1.f_2) {
                        ((d_2) listener.X).accept(error);
                        return;
                    }
                    return;
                }
                case 24: {
                    i0.o_2 request = (i0.o_2) this.target;
                    Bitmap bitmap = (Bitmap) this.payload;
                    w0_2.d("ProcessingRequest", "onPostviewBitmapAvailable: request ID = " + request.a);
                    i0.q_2 tracker = request.h;
                    rb.a();
                    // After tracker.g is set, the postview bitmap is dropped. Otherwise it is
                    // queued on the pipeline's executor c inside a d1.w_2 built with mode 1.
                    if (!tracker.g) {
                        i0.f_2 pipeline = tracker.a;
                        pipeline.c.execute(new d1.w_2(1, pipeline, bitmap));
                        return;
                    }
                    return;
                }
                case 25: {
                    i0.o_2 request = (i0.o_2) this.target;
                    h1_2 image = (h1_2) this.payload;
                    w0_2.d("ProcessingRequest", "onFinalResult(ImageProxy): request ID = " + request.a);
                    i0.q_2 tracker = request.h;
                    rb.a();
                    // With tracker.g set, the image is closed here because no later step receives
                    // it.
                    if (tracker.g) {
                        image.close();
                        return;
                    }
                    // The isDone() check on tracker.c enforces that onImageCaptured() came first.
                    // tracker.a() then runs before the image is queued on pipeline.c with d1.w_2
                    // mode 3.
                    Preconditions.checkState("onImageCaptured() must be called before onFinalResult()", tracker.c.isDone());
                    tracker.a();
                    i0.f_2 pipeline = tracker.a;
                    pipeline.c.execute(new d1.w_2(3, pipeline, image));
                    return;
                }
                case 26: {
                    i0.o_2 request = (i0.o_2) this.target;
                    r4.g_2 outputFileResults = (r4.g_2) this.payload;
                    w0_2.d("ProcessingRequest", "onFinalResult(OutputFileResults): request ID = " + request.a);
                    i0.q_2 tracker = request.h;
                    rb.a();
                    if (!tracker.g) {
                        Preconditions.checkState("onImageCaptured() must be called before onFinalResult()", tracker.c.isDone());
                        tracker.a();
                        i0.f_2 pipeline = tracker.a;
                        // This uses the same guard, check and order as case 25, but the file
                        // results go out in an i0.t_2 with mode 0. When tracker.g is set they are
                        // dropped without closing anything.
                        pipeline.c.execute(new i0.t_2(0, pipeline, outputFileResults));
                        return;
                    }
                    return;
                }
                case 27: {
                    i0.o_2 request = (i0.o_2) this.target;
                    a1_2 exception = (a1_2) this.payload;
                    w0_2.l("ProcessingRequest", "onProcessFailure: request ID = " + request.a, exception);
                    i0.q_2 tracker = request.h;
                    rb.a();
                    if (!tracker.g) {
                        Preconditions.checkState("onImageCaptured() must be called before onFinalResult()", tracker.c.isDone());
                        tracker.a();
                        rb.a();
                        i0.f_2 pipeline = tracker.a;
                        // The failure is delivered by queuing opCode 29 on the pipeline's
                        // executor, and that lands in the default branch below.
                        pipeline.c.execute(new DispatchTask(29, (Object) pipeline, (Object) exception));
                        return;
                    }
                    return;
                }
                case 28: {
                    i0.s_2 processor = (i0.s_2) this.target;
                    i0.q_2 tracker = (i0.q_2) this.payload;
                    // Only processor.a0 is changed; the tracker itself is left untouched.
                    processor.a0.remove(tracker);
                    return;
                }
                default: {
                    i0.f_2 pipeline = (i0.f_2) this.target;
                    a1_2 imageCaptureException = (a1_2) this.payload;
                    // pipeline.d is read once, so the null check and the call use the same
                    // callback.
                    o_2 callback = pipeline.d;
                    if (callback != null) {
                        callback.M(imageCaptureException);
                        return;
                    } else {
                        // With no callback set, the exception is not delivered. The message goes
                        // to AudioSource.fail instead.
                        AudioSource.fail("One and only one callback is allowed.");
                        return;
                    }
                }
            }
        } catch (Throwable thrown) {
            // A Throwable from any case, including checked ones, leaves run() as the same object
            // instead of being wrapped in a RuntimeException.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at runtime. The RuntimeException return
        // type only lets callers write throw.
        throw (T) thrown;
    }
}
