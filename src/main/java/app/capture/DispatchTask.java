package app.capture;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import d0.a1_2;
import d0.h1_2;
import d0.i2_2;
import d0.k1_2;
import d0.q1_2;
import d0.r1_2;
import d0.x1_2;

import d1.e1_2;
import d1.x0_2;

import e9.p1_2;

import g5.b1_2;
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

/**
 * One Runnable carries a numeric opcode and two untyped slots, so a single class can be posted to
 * handlers and executors for many unrelated callbacks. The casts in each case decide what target
 * and payload must hold. A mismatched pair fails with ClassCastException when the task runs, not
 * when it is built.
 */
public final class DispatchTask implements Runnable {
    public final int opCode;
    public final Object target;
    public final Object payload;

    /**
     * Only stores the references. Nothing is checked until run().
     */
    public DispatchTask(int opCode, Object target, Object payload) {
        this.opCode = opCode;
        this.target = target;
        this.payload = payload;
    }

    public final void run() {
        try {
            // Opcodes 0 to 28 are handled explicitly. Any other value reaches the default branch,
            // which treats the pair as a pipeline and an exception. Case 27 posts opcode 29 to get
            // there.
            switch (opCode) {
                case 0: {
                    CameraController controller = (CameraController) this.target;
                    Throwable error = (Throwable) this.payload;
                    // Once the controller is disposed the failure is dropped, so nothing is
                    // reported after teardown.
                    if (!controller.disposed) {
                        a0.z_2 events = controller.events;
                        String message = error.getMessage();
                        // A throwable without a message still produces non-null text, using the
                        // built-in fallback string.
                        events.r("overlay_failed", message != null ? message : "\u6c34\u5370\u6e32\u67d3\u5931\u8d25");
                        return;
                    }
                    return;
                }
                case 1: {
                    CameraController controller = (CameraController) this.target;
                    o0.b_2 providerFuture = (o0.b_2) this.payload;
                    // Disposal is checked before the future is read, so a provider that arrives
                    // after disposal is never stored or bound.
                    if (!controller.disposed) {
                        try {
                            // Any exception from get() or from binding is reported as
                            // provider_failed and does not propagate out of run().
                            controller.cameraProvider = (c1.j_2) providerFuture.get();
                            controller.bindCamera(true);
                        } catch (Exception e) {
                            a0.z_2 events = controller.events;
                            String message = e.getMessage();
                            events.r("provider_failed", message == null ? "\u76f8\u673a\u521d\u59cb\u5316\u5931\u8d25" : message);
                        }
                    }
                    return;
                }
                case 2: {
                    l6.k_2 result = (l6.k_2) this.target;
                    Iterable iterable = (Iterable) this.payload;
                    // Paths keep the iteration order of the files. An empty iterable still
                    // delivers an empty list.
                    ArrayList arrayList = new ArrayList(j8.m_2.g(iterable, 10));
                    for (Object next : iterable) {
                        File file = (File) next;
                        Object absolutePath = file.getAbsolutePath();
                        arrayList.add(absolutePath);
                    }
                    result.b(arrayList);
                    return;
                }
                case 3: {
                    l6.k_2 result = (l6.k_2) this.target;
                    Uri uri = (Uri) this.payload;
                    result.b(uri.toString());
                    return;
                }
                case 4: {
                    l6.k_2 result = (l6.k_2) this.target;
                    SavedPair pair = (SavedPair) this.payload;
                    // The pair is delivered as a two-element list, first then second. A null part
                    // throws NullPointerException from toString().
                    result.b(j8.l_2.c(new String[] {pair.first.toString(), pair.second.toString()}));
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
                    cameraManager2.d(value);
                    return;
                }
                case 7: {
                    d0.z_2 instance = (d0.z_2) this.target;
                    u1.i_2 completer = (u1.i_2) this.payload;
                    k1.c_2 monitor = instance.g;
                    // getAndSet(true) lets the stop block run at most once, even if this task is
                    // posted several times. Later runs skip straight to executor shutdown and
                    // completion.
                    if (!((AtomicBoolean) monitor.j).getAndSet(true)) {
                        o.d_2 stateTracker = (o.d_2) monitor.e;
                        stateTracker.getClass();
                        stateTracker.f = false;
                        // The reset happens under stateTracker.b, so another holder of that lock
                        // sees either the old state or the fully cleared state.
                        synchronized (stateTracker.b) {
                            stateTracker.c = null;
                            stateTracker.e = 0;
                            stateTracker.d.clear();
                        }
                        o.i0_2 idSource = (o.i0_2) monitor.f;
                        idSource.getClass();
                        Log.i("PipePresenceSrc", "Stopping camera ID flow collection.");
                        // compareAndSet lets only the caller that flips the flag from true to
                        // false cancel the job. The field is then nulled so no stale job is kept.
                        if (idSource.d0.compareAndSet(true, false)) {
                            p1_2 job = idSource.e0;
                            if (job != null) {
                                job.a(null);
                            }
                            idSource.e0 = null;
                        }
                        if (((i8.j_2) monitor.a).a()) {
                            w.a0_2 value = (w.a0_2) ((i8.j_2) monitor.a).getValue();
                            synchronized (value.c) {
                                // value.d marks a one-time teardown. A second attempt under the
                                // same lock throws IllegalStateException.
                                if (value.d) {
                                    throw new IllegalStateException("Check failed.");
                                }
                                ((b0.h) value.a.e.get()).b();
                                value.d = true;
                            }
                        }
                    }
                    // The sequential executor is shut down before the thread quits, and only if it
                    // is not already shut down. Both steps happen under its W lock.
                    if (instance.f != null) {
                        Executor executor = instance.d;
                        if (executor instanceof d0.r_2) {
                            d0.r_2 sequentialExecutor = (d0.r_2) executor;
                            synchronized (sequentialExecutor.W) {
                                if (!sequentialExecutor.X.isShutdown()) {
                                    sequentialExecutor.X.shutdown();
                                }
                            }
                        }
                        instance.f.quit();
                    }
                    // The completer is resolved on every normal path, including when the stop
                    // block was skipped. An exception thrown above escapes through sneakyThrow and
                    // leaves the completer unresolved.
                    completer.b(null);
                    return;
                }
                case 8: {
                    x1_2 implementation = (x1_2) this.target;
                    x1_2 implementation2 = (x1_2) this.payload;
                    implementation.a();
                    // The payload may be null. The target may not.
                    if (implementation2 != null) {
                        implementation2.a();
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
                    // Acts only if the deferrable is still the owner's current one. A stale one
                    // posted earlier is ignored.
                    if (deferrable == owner.e()) {
                        pending.e();
                        return;
                    }
                    return;
                }
                case 11:
                    ((q1_2) this.target).b((i2_2) this.payload);
                    return;
                case 12: {
                    d1.h0_2 recorder = (d1.h0_2) this.target;
                    x0_2 state = (x0_2) this.payload;
                    // The new state is stored before the comparison, so the field is written even
                    // when the state repeats.
                    x0_2 previousState = recorder.b0;
                    recorder.b0 = state;
                    if (previousState != state) {
                        w0_2.a("Recorder", "Video source has transitioned to state: " + state);
                        // INACTIVE has two outcomes. Without C, the timeout is stopped and
                        // x(false) runs. With C set, d0 is marked and the active recording is
                        // passed to v. ACTIVE_NON_STREAMING may finish the output. Any other state
                        // changes nothing further.
                        if (state != x0_2.INACTIVE) {
                            if (state == x0_2.ACTIVE_NON_STREAMING) {
                                Future future = recorder.c0;
                                // cancel(false) returns false if the future already finished or
                                // was cancelled, and then output is left alone.
                                if (future != null && future.cancel(false)) {
                                    k1.x_2 output = recorder.G;
                                    if (output != null) {
                                        d1.h0_2.u(output);
                                    }
                                }
                                return;
                            }
                            return;
                        } else if (recorder.C == null) {
                            d1.f0_2 timeout = recorder.i0;
                            if (timeout != null) {
                                // timeout.d makes the cancellation of f happen once. i0 is cleared
                                // either way.
                                if (!timeout.d) {
                                    timeout.d = true;
                                    Future pendingFuture = timeout.f;
                                    if (pendingFuture != null) {
                                        pendingFuture.cancel(false);
                                        timeout.f = null;
                                    }
                                }
                                recorder.i0 = null;
                            }
                            recorder.x(false);
                            return;
                        } else {
                            recorder.d0 = true;
                            d1.g_2 recording = recorder.r;
                            if (recording != null) {
                                recorder.v(recording, 4, null);
                                return;
                            }
                            return;
                        }
                    }
                    w0_2.a("Recorder", "Video source transitions to the same state: " + state);
                    return;
                }
                case 13:
                    ((Executor) this.target).execute((Runnable) this.payload);
                    return;
                case 14: {
                    d1.g_2 recording = (d1.g_2) this.target;
                    e1_2 event = (e1_2) this.payload;
                    recording.f0.accept(event);
                    return;
                }
                case 15: {
                    d1.t0_2 output = (d1.t0_2) this.target;
                    c1_2 value = (c1_2) this.payload;
                    // Only the value that is still current triggers M(). Older values are ignored.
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
                    d7.g_2 entry = (d7.g_2) this.target;
                    d7.f_2 state = (d7.f_2) this.payload;
                    // Order matters here: state.b runs before the state is stored, and e runs
                    // after, so e sees the new f.
                    entry.getClass();
                    state.b.run();
                    entry.f = state;
                    entry.e.run();
                    return;
                }
                case 18: {
                    d7.i_2 registry = (d7.i_2) this.target;
                    d7.g_2 entry = (d7.g_2) this.payload;
                    synchronized (registry) {
                        // The snapshot of a0 is taken before entry is added, so the loop revisits
                        // every earlier entry. If entry was already in a0, e() runs on it twice.
                        Set<d7.g_2> hashSet = new HashSet(registry.a0);
                        registry.b0.remove(entry);
                        registry.a0.add(entry);
                        d7.f_2 state;
                        a0.z_2 holder;
                        // The c0 mapping for the state's key is kept while holder.X reports k().
                        // Otherwise it is dropped.
                        if ((state = entry.f) == null || (holder = state.a) == null || !((d7.e) holder.X).k()) {
                            if ((state = entry.f) != null && state.a() != null) {
                                HashMap hashMap = registry.c0;
                                state = entry.f;
                                hashMap.remove(state != null ? state.a() : null);
                            }
                        }
                        registry.e(entry);
                        for (d7.g_2 other : hashSet) {
                            registry.e(other);
                        }
                    }
                    return;
                }
                case 19:
                    ((e9.m_2) this.target).C((f9.d_2) this.payload);
                    return;
                case 20: {
                    g1.e audioSource = (g1.e) this.target;
                    k1.s_2 callback = (k1.s_2) this.payload;
                    int ordinal = audioSource.g.ordinal();
                    // Ordinals 0 and 1 go on to the callback swap. Ordinal 2 is reported through
                    // a1.f_2.c. Any other ordinal does nothing.
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal == 2) {
                                a1.f_2.c("AudioSource is released");
                                return;
                            } else {
                                return;
                            }
                        }
                    }
                    // Posting the same callback again does not call b() a second time.
                    if (audioSource.l != callback) {
                        audioSource.b(callback);
                        return;
                    }
                    return;
                }
                case 21: {
                    g1.e audioSource = (g1.e) this.target;
                    u1.i_2 completer = (u1.i_2) this.payload;
                    try {
                        int ordinal = audioSource.g.ordinal();
                        // Release runs only from ordinal 0 or 1, but the completer is resolved in
                        // every state, so a second release request still completes. The callback
                        // is cleared first and RELEASED is set last. Any throwable goes to
                        // completer.d instead of escaping.
                        if (ordinal == 0 || ordinal == 1) {
                            audioSource.b(null);
                            audioSource.e.b.getAndSet(true);
                            g1.q_2 stream = audioSource.d;
                            // getAndSet ensures the stream's n_2 task is scheduled at most once.
                            if (!stream.b.getAndSet(true)) {
                                stream.d.execute(new g1.n_2(stream, 3));
                            }
                            audioSource.e();
                            audioSource.d(g1.d_2.RELEASED);
                        }
                        completer.b(null);
                        return;
                    } catch (Throwable e2) {
                        completer.d(e2);
                        return;
                    }
                }
                case 22: {
                    g1.e audioSource = (g1.e) this.target;
                    l_2 listener = (l_2) this.payload;
                    double t = audioSource.t;
                    ((d1.h0_2) listener.Y).h0 = t;
                    return;
                }
                case 23: {
                    l_2 listener = (l_2) this.target;
                    Throwable error = (Throwable) this.payload;
                    listener.getClass();
                    w0_2.c("Recorder", "Error occurred after audio source started.", error);
                    // Every error is logged, but only g1.f_2 instances are forwarded to X.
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
                    // When tracker.g is set, the bitmap is not forwarded.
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
                    // On this path the image is closed here, because nothing else takes it.
                    if (tracker.g) {
                        image.close();
                        return;
                    }
                    // Ordering rule: tracker.c must be done, meaning onImageCaptured happened,
                    // before any final result is handled.
                    b1_2.f("onImageCaptured() must be called before onFinalResult()", tracker.c.isDone());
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
                        b1_2.f("onImageCaptured() must be called before onFinalResult()", tracker.c.isDone());
                        tracker.a();
                        i0.f_2 pipeline = tracker.a;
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
                        b1_2.f("onImageCaptured() must be called before onFinalResult()", tracker.c.isDone());
                        tracker.a();
                        rb.a();
                        i0.f_2 pipeline = tracker.a;
                        // The failure reaches the pipeline callback through opcode 29, which lands
                        // in the default branch on the pipeline's executor.
                        pipeline.c.execute(new DispatchTask(29, (Object) pipeline, (Object) exception));
                        return;
                    }
                    return;
                }
                case 28: {
                    i0.s_2 processor = (i0.s_2) this.target;
                    i0.q_2 tracker = (i0.q_2) this.payload;
                    processor.a0.remove(tracker);
                    return;
                }
                default: {
                    i0.f_2 pipeline = (i0.f_2) this.target;
                    a1_2 imageCaptureException = (a1_2) this.payload;
                    o_2 callback = pipeline.d;
                    if (callback != null) {
                        callback.M(imageCaptureException);
                        return;
                    } else {
                        // With no callback set, the exception is not delivered. The message goes
                        // to a1.f_2.d instead.
                        a1.f_2.d("One and only one callback is allowed.");
                        return;
                    }
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions from any branch are rethrown unchanged, so callers see the
            // original type rather than a wrapper.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
