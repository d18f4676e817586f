/*
 * Combines several unrelated single-method callbacks in one class. Each callback keeps two
 * captured values in owner and payload, and type picks the branch in onImageAvailable() and g().
 * apply() reads quality and rotation from the first config and returns the pipeline entry's
 * future, or a FailedFuture when the entry is missing. e() chooses a YUV or default output format
 * and reapplies the transform only when the format changes. g() registers or stores the completer
 * it is given and returns a descriptive string.
 */
package app.callbacks;

import android.view.Surface;

import d0.h2_2;
import d0.i2_2;
import d0.x1_2;

import f9.p1_2;

import app.camera3.xb;

import cameracore.ImageListener;
import cameraimpl.ImageReaderProxy;

import recorder.RecorderContext;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public final class CallbackAdapter implements u1.j_2, ImageListener, h2_2, o0.a_2 {
    // Selects which of the combined callbacks onImageAvailable() and g() carry out.
    public final int type;
    /**
     * The type held here depends on the method and branch; each branch casts owner and payload to
     * what it expects, so a mismatched pair throws ClassCastException.
     */
    public final Object owner;
    public final Object payload;

    public CallbackAdapter(int type, Object owner, Object payload) {
        this.type = type;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public async.ListenableFuture apply(Object ignored) {
        // apply() ignores type, so it works only when owner is a j0.b_2 and payload is an
        // ArrayList.
        j0.b_2 ctx = (j0.b_2) owner;
        ArrayList configs = (ArrayList) payload;
        // The cast throws unless the input is null or a Void.
        ignored = (Void) ignored;

        p0.h pipelineState = (p0.h) ctx.d;
        // Only the first config is read, and get(0) throws on an empty list; a missing key gives
        // quality 100 and, below, rotation 0.
        Integer quality = (Integer) ((j0.u0_2) configs.get(0)).b.f(j0.u0_2.g, Integer.valueOf(100));
        Objects.requireNonNull(quality);
        Integer rotationValue = (Integer) ((j0.u0_2) configs.get(0)).b.f(j0.u0_2.f, Integer.valueOf(0));
        Objects.requireNonNull(rotationValue);
        int rotation = rotationValue;
        c4.b_2 entry = ((x0.d_2) pipelineState.X).x_3;
        // A missing entry gives a FailedFuture rather than a thrown exception, so callers always
        // get a future.
        if (entry != null) {
            return ((t0.o_2) entry.X).r(quality, rotation);
        }
        Exception error = new Exception(
                "Failed to take picture: pipeline is not ready.");
        return new app.futures.FailedFuture(error, 1);
    }

    @Override
    public void onImageAvailable(ImageReaderProxy frame) {
        // Only type 1 takes the x1_2 path; any other value, including 0, 2 and 3, casts owner to
        // a4.l_2.
        switch (type) {
            case 1 -> {
                x1_2 surfaceOutput = (x1_2) owner;
                ImageListener listener = (ImageListener) payload;
                // The listener receives owner in place of frame; the frame argument itself is
                // never forwarded.
                listener.onImageAvailable(surfaceOutput);
            }
            default -> {
                a4.l_2 pipeline = (a4.l_2) owner;
                ImageListener listener = (ImageListener) payload;
                listener.onImageAvailable(pipeline);
            }
        }
    }

    @Override
    public void e(d0.l_2 info) {
        t0.e_2 cameraController = (t0.e_2) owner;
        i2_2 surfaceRequest = (i2_2) payload;
        // YUV is chosen only when both surfaceRequest.c.a() and info.d hold; otherwise DEFAULT
        // stays.
        v0.f_2 outputFormat = v0.f_2.DEFAULT;
        if (surfaceRequest.c.a()
                && info.d) {
            outputFormat = v0.f_2.YUV;
        }
        t0.f_2 cameraTransform = cameraController.W;
        v0.i_2.d(cameraTransform.a, true);
        v0.i_2.c(cameraTransform.c);

        // Comparing first means repeated calls with an unchanged format skip cameraTransform.l(m).
        if (cameraTransform.l != outputFormat) {
            cameraTransform.l = outputFormat;
            cameraTransform.l(cameraTransform.m);
        }
    }

    @Override
    public Object g(app.completer.CompleterResolver completer) {
        // Type 1 has no case here and falls through to the TextureViewHolder branch.
        switch (type) {
            case 0 -> {
                f9.h0_2 source = (f9.h0_2) owner;
                String msg = (String) payload;
                a4.g0_2 listener =
                        new a4.g0_2(5, completer, source);
                ((p1_2) source).t(listener);
                // The payload string is returned unchanged, after the listener is registered.
                return msg;
            }
            case 2 -> {
                i2_2 surfaceRequest = (i2_2) owner;
                AtomicReference ref = (AtomicReference) payload;
                // A later call overwrites any completer already stored in ref.
                ref.set(completer);
                return "SurfaceRequest-surface-recreation(" + surfaceRequest.hashCode() + ")";
            }
            case 3 -> {
                RecorderContext recorder = (RecorderContext) owner;
                d1.g_2 callback = (d1.g_2) payload;
                // The same consumer is passed to both the encoder pipeline and the c4.b_2
                // callback, and both hold this completer.
                a4.d_2 consumer = new a4.d_2(1, recorder, completer);
                g1.e_2 encoder = recorder.F;
                core.SerialExecutor executor = recorder.sequentialExecutor;
                a4.l_2 pipeline =
                        new a4.l_2(6, recorder, consumer);

                // The encoder task is queued first; the c4.b_2 callback is registered on
                // recorder.I afterwards, and both use recorder.sequentialExecutor as the executor.
                encoder.a.execute(
                        new a4.j_2(encoder, executor, pipeline, 5));
                recorder.I.i(
                        new c4.b_2(
                                recorder, completer, consumer, callback,
                                4),
                        executor);
                return "audioEncodingFuture";
            }
            default -> {
                app.preview.TextureViewHolder holder = (app.preview.TextureViewHolder) owner;
                Surface surface = (Surface) payload;
                androidx.camera.core.Logger.d("TextureViewImpl", "Surface set on Preview.");
                // The completer is wrapped in a4.h and passed along with the surface.
                holder.h.a(surface, xb.a(),
                        new a4.h(completer, 6));
                return "provideSurface[request=" + holder.h + " surface=" + surface
                        + "]";
            }
        }
    }
}
