/*
 * A single callback object whose behaviour is chosen by kind, with first and second cast to
 * different types in each branch. e() receives a completer, attaches it to work built from first
 * and second, and returns a label string. d() passes a reader notification on as the object held
 * in first, delivered to the listener held in second. f() and apply() ignore kind: f() picks a
 * frame strategy and reapplies it only on change, while apply() reads two picture settings and
 * either delegates or returns an already-failed future.
 */
package app.dispatch;

import android.view.Surface;

import d0.h2_2;
import d0.i2_2;
import d0.x1_2;

import e9.p1_2;

import g5.w0_2;
import g5.wb;

import j0.m1_2;
import j0.n1_2;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

public final class RequestDispatcher implements u1.j_2, m1_2, h2_2, o0.a_2 {
    public final int kind;
    public final Object first;
    public final Object second;

    public RequestDispatcher(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object e(final u1.i_2 completer) {
        // Kind 1 and every other value not listed here fall to the default branch, which needs
        // second to be a Surface.
        switch (kind) {
            case 0: {
                e9.h0_2 job = (e9.h0_2) first;
                String description = (String) second;
                app.capture.CompletionHandler completion = new app.capture.CompletionHandler(4, completer, job);
                ((p1_2) job).B(completion);
                return description;
            }
            case 2: {
                i2_2 request = (i2_2) first;
                ((AtomicReference) second).set(completer);
                // The request's hashCode makes the label differ between request instances.
                return "SurfaceRequest-surface-recreation(" + request.hashCode() + ")";
            }
            case 3: {
                d1.h0_2 surface = (d1.h0_2) first;
                d1.g_2 audioPolicy = (d1.g_2) second;
                app.capture.RecordingCallback listener = new app.capture.RecordingCallback(1,surface, completer);
                g1.e poll = surface.F;
                n0.h audioExec = surface.d;
                app.capture.ForwardingTask pollStart = new app.capture.ForwardingTask(surface, listener, 6, false);
                // The start task is not run inline: it is wrapped together with the audio executor
                // and submitted to poll.a's executor.
                poll.a.execute(new app.capture.ExportTask( poll,audioExec, pollStart, 5));
                surface.I.i(new b4.b_2(surface, completer, listener, audioPolicy, 4), audioExec);
                return "audioEncodingFuture";
            }
            default: {
                o1.u_2 provider = (o1.u_2) first;
                Surface surface = (Surface) second;
                w0_2.a("TextureViewImpl", "Surface set on Preview.");
                Executor exec = wb.a();
                app.capture.ResultListener callback = new app.capture.ResultListener(completer, 7);
                provider.h.a(surface, exec, callback);
                return "provideSurface[request=" + provider.h + " surface=" + surface + "]";
            }
        }
    }

    @Override
    public void f(d0.l_2 state) {
        t0.e controller = (t0.e) first;
        i2_2 caps = (i2_2) second;
        v0.f_2 strategy = v0.f_2.DEFAULT;
        // YUV is chosen only when both caps.c.a() and state.d hold; in every other case DEFAULT
        // stays.
        if (caps.c.a() && state.d) {
            strategy = v0.f_2.YUV;
        }
        t0.f_2 entry = controller.W;
        v0.i_2.d(entry.a, true);
        v0.i_2.c(entry.c);
        // entry.l(entry.m) runs only when the strategy actually changes, so repeated calls with
        // the same state do not redo that step.
        if (entry.l != strategy) {
            entry.l = strategy;
            entry.l(entry.m);
        }
    }

    @Override
    public void d(final n1_2 reader) {
        switch (kind) {
            case 1: {
                x1_2 session = (x1_2) first;
                m1_2 listener = (m1_2) second;
                listener.d(session);
                return;
            }
            default: {
                app.capture.ForwardingTask session = (app.capture.ForwardingTask) first;
                m1_2 listener = (m1_2) second;
                listener.d(session);
                return;
            }
        }
    }

    @Override
    public t5.a_2 apply(final Object value) {
        j0.b_2 ctrl = (j0.b_2) first;
        ArrayList configs = (ArrayList) second;
        w7.b_2 back = (w7.b_2) ctrl.d;
        // Reads from the first config, so configs must be non-empty or get(0) throws; 100 is the
        // default when the option is absent.
        Integer jpgQualityInt = (Integer) ((j0.u0_2) configs.get(0)).b
                .f(j0.u0_2.g, 100);
        // Rejects a null before it is unboxed into an int.
        Objects.requireNonNull(jpgQualityInt);
        int quality = jpgQualityInt;
        Integer rotationInt = (Integer) ((j0.u0_2) configs.get(0)).b
                .f(j0.u0_2.f, 0);
        Objects.requireNonNull(rotationInt);
        int rotation = rotationInt;
        b4.b_2 info = ((x0.d_2) back.W).x_3;
        // When info is null, a failed future is returned instead of throwing, so callers always
        // get a future back.
        if (info != null) {
            t0.o_2 handler = (t0.o_2) info.X;
            t5.a_2 imgInfo = handler.r(quality, rotation);
            return imgInfo;
        }
        Exception exception = new Exception("Failed to take picture: pipeline is not ready.");
        o0.i_2 immediateFailure = new o0.i_2(exception, 1);
        return immediateFailure;
    }
}
