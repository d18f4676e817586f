/*
 * A single multi-purpose callback that implements many listener, future and factory interfaces,
 * where kind picks the branch and target is the only stored object cast per branch. The paths
 * include drawing a cached watermark bitmap onto a frame canvas, handing surfaces to requests,
 * pulling images from readers, wiring completers into shutdown and stream-update work, reflective
 * instance creation, and barcode analysis of camera frames. Some branches create further instances
 * of this class: e() kind 6 builds a kind 14 instance that stores a completer, and barcode
 * analysis builds a kind 17 instance as its success listener. Instances cannot change after
 * construction, but several branches touch shared static or locked state on their targets.
 */
package app.dispatch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.View;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.ZoomSuggestionOptions;
import com.google.mlkit.vision.common.InputImage;

import d0.a1_2;
import d0.a2_2;
import d0.b1_2;
import d0.h1_2;
import d0.h2_2;
import d0.i2_2;
import d0.q1_2;
import d0.w1_2;

import e9.p1_2;

import g5.ad;
import g5.k1_2;
import g5.mb;
import g5.oe;
import g5.qd;
import g5.w0_2;
import g5.wb;

import io.flutter.view.TextureRegistry$SurfaceProducer;

import j0.m1_2;
import j0.n1_2;
import j0.v1_2;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class TaskDispatcher implements
        u1.j_2,
        l.a_2,
        o0.a_2,
        c6.p_2,
        m1_2,
        h2_2,
        g8.b_2,
        q1_2,
        l5.f_2,
        l5.e,
        l5.d_2,
        ZoomSuggestionOptions.ZoomCallback {
    public final int kind;
    /**
     * The only stored object; every method casts it to the type its branch expects.
     */
    public final Object target;

    /**
     * The middle argument is discarded; only kind and target are kept.
     */
    public TaskDispatcher(int kind, Object field, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public TaskDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void a(final Object event) {
        // Kind 17 is the instance created for barcode success listeners, and it forwards to a
        // j7.j_2; every other kind forwards to a j7.i_2.
        switch (kind) {
            case 17: {
                ((j7.j_2) target).f(event);
                return;
            }
            default: {
                ((j7.i_2) target).f(event);
                return;
            }
        }
    }

    @Override
    public Object apply_2(final Object value) {
        switch (kind) {
            case 1: {
            app.capture.CameraController controller = (app.capture.CameraController) target;
             y0.a_2 frame = (y0.a_2) value;
            // While paused, nothing is drawn and false is returned; every other exit below returns
            // true.
            if (controller.paused) return false;
            app.capture.WatermarkRenderer renderer = app.capture.WatermarkRenderer.INSTANCE;
            // The canvas is locked lazily and kept on the frame, so later calls reuse it instead
            // of locking again.
            if (frame.b == null) frame.b = frame.a.lockCanvas(null);
            Canvas canvas = frame.b;
            app.capture.WatermarkModel model = controller.watermark;
            // Locks the singleton renderer because the cached bitmap, its key and the recycled
            // flag are static and shared by every frame.
            synchronized (renderer) {
                // Clearing comes first, so every early return below leaves a fully transparent
                // overlay instead of the previous frame's.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                if (app.capture.WatermarkRenderer.recycled) {
                    return true;
                }
                Size bufferSize = frame.d;
                if (bufferSize.getWidth() <= 0 || bufferSize.getHeight() <= 0) {
                    return true;
                }
                int rawRotation = frame.f;
                // Normalises negative angles into 0..359, for example -90 gives (-90 + 360) % 360
                // = 270.
                int rotation = (rawRotation % 360 + 360) % 360;
                Rect crop = frame.e;
                int bufferWidth = bufferSize.getWidth();
                int bufferHeight = bufferSize.getHeight();
                int left = crop.left;
                int top = crop.top;
                int right = crop.right;
                int bottom = crop.bottom;
                boolean mirror = frame.g;

                if (bufferWidth <= 0 || bufferHeight <= 0) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                int clampedLeft = oe.a(left, 0, bufferWidth);
                int clampedTop = oe.a(top, 0, bufferHeight);
                int clampedRight = oe.a(right, clampedLeft, bufferWidth);
                int clampedBottom = oe.a(bottom, clampedTop, bufferHeight);
                int cropWidth = clampedRight - clampedLeft;
                // Fall back to the full buffer when the crop rect is degenerate
                boolean hasCrop = cropWidth > 1 && (clampedBottom - clampedTop) > 1;
                app.capture.RotationMapper mapper = new app.capture.RotationMapper(
                        hasCrop ? clampedLeft : 0, hasCrop ? clampedTop : 0,
                        hasCrop ? cropWidth : bufferWidth, hasCrop ? (clampedBottom - clampedTop) : bufferHeight,
                        (rotation % 360 + 360) % 360, mirror);
                if (mapper.rotatedWidth <= 0 || mapper.rotatedHeight <= 0) {
                    return true;
                }
                // The cache key changes whenever the rotated size or the model's hashCode changes,
                // and either change forces the bitmap to be rebuilt.
                String key = mapper.rotatedWidth + "x" + mapper.rotatedHeight + "|" + model.hashCode();
                Bitmap bitmap;
                Bitmap cached = app.capture.WatermarkRenderer.cachedBitmap;
                if (!key.equals(app.capture.WatermarkRenderer.cachedText) || cached == null) {
                    bitmap = Bitmap.createBitmap(mapper.rotatedWidth, mapper.rotatedHeight,
                            Bitmap.Config.ARGB_8888);
                    Canvas bitmapCanvas = new Canvas(bitmap);
                    renderer.draw(bitmapCanvas, model, new RectF(0f, 0f, mapper.rotatedWidth, mapper.rotatedHeight), false);
                    // The old bitmap is recycled only after its replacement has been drawn, and
                    // before the static cache points at the new one.
                    if (cached != null) cached.recycle();
                    app.capture.WatermarkRenderer.cachedBitmap = bitmap;
                    app.capture.WatermarkRenderer.cachedText = key;
                } else {
                    bitmap = cached;
                }
                Matrix matrix = new Matrix();
                // Three corners of the bitmap (top-left, top-right, bottom-left) are mapped to
                // frame coordinates, and setPolyToPoly builds the affine matrix that carries them
                // there.
                float[] src = {0f, 0f, mapper.rotatedWidth, 0f, 0f, mapper.rotatedHeight};
                app.capture.MappedPoint p0 = mapper.mapPoint(0f, 0f);
                app.capture.MappedPoint p1 = mapper.mapPoint(mapper.rotatedWidth, 0f);
                app.capture.MappedPoint p2 = mapper.mapPoint(0f, mapper.rotatedHeight);
                float[] dst = {p0.x, p0.y, p1.x, p1.y, p2.x, p2.y};
                // If no matrix fits the three point pairs, the frame is left cleared and nothing
                // is drawn.
                if (!matrix.setPolyToPoly(src, 0, dst, 0, 3)) return true;
                // The static flag makes this diagnostic log run only the first time the flag is
                // flipped.
                if (app.capture.WatermarkRenderer.initialized.compareAndSet(false, true)) {
                    Log.d("WMWatermark", "buffer=" + bufferSize.getWidth() + "x" + bufferSize.getHeight()
                            + " rot=" + rotation + " display=" + mapper.rotatedWidth + "x" + mapper.rotatedHeight
                            + " crop=" + frame.e + " mirror=" + frame.g);
                }
                canvas.drawBitmap(bitmap, matrix, null);
                return true;
            }
            }
            case 3: {
                return (Void) ((c1.c_2) target).f(value);
            }
            default: {
               // The input must be a Long, or the cast throws ClassCastException.
               return ((app.encoder.MediaEncoder) target).convertTimeUs((Long) value);
            }
        }
    }

    @Override
    public void b(final i2_2 req) {
        TextureRegistry$SurfaceProducer producer = (TextureRegistry$SurfaceProducer) target;
        // The callback is set before the size, so it is in place before the surface is fetched and
        // handed over.
        producer.setCallback(new j7.o_2(req, 0));
        Size dims = req.b;
        producer.setSize(dims.getWidth(), dims.getHeight());
        Surface surface = producer.getSurface();
        // A new single-thread executor is created on every call and passed along with the surface.
        Executor exec = Executors.newSingleThreadExecutor();
        req.a(surface, exec, new app.capture.ResultListener(surface, 3));
    }

    @Override
    public boolean c(View v) {
        Class[] classes = (Class[]) target;
        for (int i = 0; i < classes.length; i++) {
            // Returns true at the first class that accepts v; an empty array gives false.
            if (classes[i].isInstance(v)) return true;
        }
        return false;
    }

    @Override
    public void d(final n1_2 reader) {
        switch (kind) {
            case 8: {
                d0.m1_2 session = (d0.m1_2) target;
                synchronized (session.W) {
                    // The counter is raised under session.W before the reader is handled, so it
                    // counts images even if handling then fails.
                    session.Y++;
                }
                session.e(reader);
                return;
            }
            case 13: {
                f4.a_2 handler = (f4.a_2) target;
                h1_2 image;
                try {
                    image = reader.acquireLatestImage();
                    StringBuilder message = new StringBuilder("OnImageAvailableListener: mCurrentRequest ID = ");
                    i0.o_2 current = (i0.o_2) handler.W;
                    message.append(current == null ? null : Integer.valueOf(current.a));
                    message.append(", image.isNull = ").append(image == null);
                    w0_2.a("CaptureNode", message.toString());
                    // A null image and an IllegalStateException are handled alike: an error is
                    // reported for the current request, and nothing happens if there is none.
                    if (image != null) {
                        handler.i(image);
                    } else {
                        i0.o_2 current2 = (i0.o_2) handler.W;
                        if (current2 != null) {
                            int id = current2.a;
                            a1_2 err = new a1_2("Failed to acquire latest image", 2, null);
                            handler.k(new i0.e(id, err));
                        }
                    }
                } catch (IllegalStateException e) {
                    i0.o_2 current2 = (i0.o_2) handler.W;
                    if (current2 != null) {
                        int id = current2.a;
                        a1_2 err = new a1_2("Failed to acquire latest image", 2, e);
                        handler.k(new i0.e(id, err));
                    }
                }
                return;
            }
            default: {
                o.t0_2 session = (o.t0_2) target;
                try {
                    h1_2 image = reader.acquireLatestImage();
                    if (image != null) {
                        session.c.d(image);
                    }
                } catch (IllegalStateException e2) {
                    // The failure is only logged, and only when w0_2.f() returns true; the image
                    // is not delivered.
                    if (w0_2.f()) Log.e("CXCP", "Failed to acquire latest image");
                }
                return;
            }
        }
    }

    @Override
    public Object e(final u1.i_2 completer) {
        // Each branch stores or wires up the completer and returns a label string describing
        // the future.
        switch (kind) {
            case 0: {
                ((p1_2) target).B(new a0.f0_2(completer, 5));
                return "Job.asListenableFuture";
            }
            case 6: {
                d0.z_2 release = (d0.z_2) target;
                // Steps run in order: release.n.f(), then the recoverer is cleared when
                // release.o.a() holds, then the repository is torn down under its lock.
                release.n.f();
                if (release.o.a()) {
                    w1_2 recoverer = (w1_2) release.o.getValue();
                    synchronized (recoverer.a) {
                        // The recoverer is disabled, its collection emptied and d reset to -1
                        // under its own lock.
                        recoverer.b.disable();
                        recoverer.c.clear();
                        recoverer.d = -1;
                    }
                }
                j0.q0_2 repo = release.a;
                t5.a_2 status;
                synchronized (repo.a) {
                    boolean empty = repo.b.isEmpty();
                    status = repo.d;
                    // With cameras still registered, a single deinit future is created the first
                    // time and reused afterwards. The kind 14 instance passed to qd.a stores its
                    // completer in repo.e under this same lock.
                    if (!empty) {
                        if (status == null) {
                            status = qd.a(new TaskDispatcher(repo, 14));
                            repo.d = status;
                        }
                        // Cameras are copied into repo.c before release starts, so the map can be
                        // cleared right after every release call is issued.
                        repo.c.addAll(repo.b.values());
                        for (final j0.i0_2 cameraInternal : (Collection<j0.i0_2>) repo.b.values()) {
                            final t5.a_2 releaseFuture = cameraInternal.release();
                            releaseFuture.a(new i0.t_2(4, repo, cameraInternal), wb.a());
                        }
                        repo.b.clear();
                    } else {
                        // With no cameras and no pending deinit, the shutdown waits on o0.i_2.Y
                        // instead.
                        if (status == null) {
                            status = o0.i_2.Y;
                        }
                    }
                }
                // The final step runs on release.d once status completes, and the completer is
                // passed along with it.
                status.a(new app.capture.DispatchTask(7, release, completer), release.d);
                return "CameraX shutdownInternal";
            }
            case 10: {
                j0.h2_2 sharedFlow = (j0.h2_2) target;
                // The completer's hashCode is placed under the stream-update key of
                // sharedFlow.b.b0's map.
                Integer callbackHash = completer.hashCode();
                ((v1_2) sharedFlow.b.b0).a.put(
                        "androidx.camera.video.VideoCapture.streamUpdate", callbackHash);
                final AtomicBoolean done = new AtomicBoolean(false);
                d1.p0_2 observer = new d1.p0_2(done, completer, sharedFlow);
                completer.a(new app.capture.ExportTask(done, sharedFlow, observer, 4), wb.a());
                // The listener on completer is attached before the observer is registered. Both share the
                // same done flag.
                sharedFlow.b.e(observer);
                // The label holds the hash in hex, for example a hash of 255 gives the key
                // followed by [0xff].
                return String.format("%s[0x%x]",
                        "androidx.camera.video.VideoCapture.streamUpdate", completer.hashCode());
            }
            case 14: {
                j0.q0_2 repo = (j0.q0_2) target;
                synchronized (repo.a) {
                    // This branch is the deinit future set up in kind 6, and it stores the
                    // completer for later completion.
                    repo.e = completer;
                }
                return "CameraRepository-deinit";
            }
            case 15: {
                app.capture.PendingPhoto entry = (app.capture.PendingPhoto) target;
                Executor exec = wb.d();
                // The entry and completer are handed to the executor from wb.d() instead of being
                // used on the calling thread.
                exec.execute(new i0.t_2(8, entry, completer));
                // The label adds the uptime at creation, so labels for the same entry still
                // differ.
                return entry + " [fetch@" + SystemClock.uptimeMillis() + "]";
            }
            default: {
                AtomicReference holder = (AtomicReference) target;
                holder.set(completer);
                return "mReleasedFuture";
            }
        }
    }

    @Override
    public void f(d0.l_2 pendingState) {
        ((d1.h0_2) target).u = pendingState;
    }

    @Override
    public Object g() {
        switch (kind) {
            case 4: {
                Constructor constructor = (Constructor) target;
                  try {
                      // Only a no-argument constructor can be invoked here.
                      return constructor.newInstance();
                  } catch (InstantiationException e) {
                      // InstantiationException is rethrown wrapped, while the other two failures
                      // go to b_2.k and the method then returns null.
                      throw new RuntimeException(
                              "Failed to invoke constructor '"
                                      + f6.c_2.b(constructor)
                                      + "' with no args",
                              e);
                  } catch (InvocationTargetException e) {
                      Throwable causeException = e.getCause();
                      com.it_nomads.fluttersecurestorage.ciphers.b_2.k("Failed to invoke constructor '"
                                      + f6.c_2.b(constructor)
                                      + "' with no args",
                              causeException);
                      return null;
                  } catch (IllegalAccessException e) {
                    k1_2 accessHelper = f6.c_2.a;
                    com.it_nomads.fluttersecurestorage.ciphers.b_2.k(
                              "Unexpected IllegalAccessException occurred (Gson 2.13.2). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                              e);
                      return null;
                  }
            }

            default: {
                Class<?> rawType = (Class<?>) target;
                 try {
                     // Any exception from the creation helper is wrapped in a RuntimeException
                     // that names the type.
                     return c6.z_2.a.a(rawType);
                 } catch (Exception e) {
                     throw new RuntimeException("Unable to create instance of "+rawType+". Registering an InstanceCreator"
                                     + " or a TypeAdapter for this type, or adding a no-args"
                                     + " constructor may fix this problem.",
                             e);
                 }
            }
        }
    }

    public void h(final a2_2 imageProxy) {
        switch (kind) {
            case 7: {
                TaskDispatcher inner = (TaskDispatcher) target;
                // Kind 7 only forwards to the wrapped instance, so the actual work happens in that
                // instance's default branch.
                inner.h(imageProxy);
                return;
            }
            default: {
                final b1_2 info = imageProxy.a0;
                final j7.q_2 handler = (j7.q_2) target;
                Image image = imageProxy.X.p();
                // The proxy is closed on every path that does not start a scan, so frames are
                // never held.
                if (image == null) {
                    imageProxy.close();
                } else if (handler.s == k7.c_2.NORMAL && handler.n) {
                    imageProxy.close();
                } else {
                    if (handler.s == k7.c_2.NORMAL) {
                        handler.n = true;
                        // A TimeoutRunnable is posted to the main looper, delayed by handler.t.
                        new Handler(Looper.getMainLooper()).postDelayed(
                                new app.capture.TimeoutRunnable(handler, 16),
                                handler.t);
                    }
                    kotlin.jvm.internal.Ref.ObjectRef bitmapCtx = new kotlin.jvm.internal.Ref.ObjectRef();
                    final AtomicBoolean closed = new AtomicBoolean(false);
                    InputImage inputImage;
                    try {
                        if (handler.r) {
                            // The bitmap from ad.a is recycled in the finally block whatever mb.a
                            // does, so only the converted copy in bitmapCtx remains.
                            Bitmap bmp = ad.a(imageProxy);
                            try {
                                bitmapCtx.element = mb.a(bmp);
                            } finally {
                                bmp.recycle();
                            }
                            inputImage = InputImage.fromBitmap((Bitmap) bitmapCtx.element, info.e());
                        } else {
                            inputImage = (InputImage) handler.g.e(image, info.e());
                        }
                    } catch (Exception inner) {
                        // On conversion failure the same cleanup runs, and the localized message
                        // (or toString when it is null) is reported through handler.d.
                        j7.q_2.a(closed, bitmapCtx, imageProxy);
                        String msg = inner.getLocalizedMessage();
                        handler.d.f(msg == null ? inner.toString() : msg);
                        return;
                    }
                    BarcodeScanner scanner = handler.l;
                    Throwable failure;
                    if (scanner == null) {
                        // With no scanner the frame is cleaned up and nothing is reported.
                        j7.q_2.a(closed, bitmapCtx, imageProxy);
                    } else {
                        try {
                            com.google.android.gms.tasks.Task processTask = scanner.process(inputImage);
                            j7.j_2 onSuccess = new j7.j_2(handler, imageProxy, inputImage, closed, bitmapCtx);
                            l5.n_2 tImpl = (l5.n_2) processTask;
                            n0.a_2 ex = l5.k_2.a;
                            // The success listener is wrapped in a kind 17 instance, whose a()
                            // passes each result to onSuccess.f.
                            TaskDispatcher successDispatcher = new TaskDispatcher(onSuccess, 17);
                            tImpl.d(ex, successDispatcher);
                            j7.k_2 onFailure = new j7.k_2(handler, closed, bitmapCtx, imageProxy);
                            tImpl.c(ex, onFailure);
                            // Success, failure and completion listeners are all registered on the
                            // same executor, and each gets the same closed flag and bitmap holder.
                            d1.u0_2 onCompl = new d1.u0_2(closed, bitmapCtx, imageProxy);
                            tImpl.a(ex, onCompl);
                        } catch (Exception taskEx) {
                            failure = taskEx;
                            j7.q_2.a(closed, bitmapCtx, imageProxy);
                            String msg = failure.getLocalizedMessage();
                            handler.d.f(msg == null ? failure.toString() : msg);
                            return;
                        }
                    }
                }
                return;
            }
        }
    }

    public void i() {
        switch (kind) {
            case 28: {
                p0.h screenFlash = (p0.h) target;
                synchronized (screenFlash.b) {
                    // A missing listener does not stop the call.
                    if (screenFlash.d == null) {
                        // A missing pending listener is only logged; screenFlash.c() still runs under screenFlash.b.
                        w0_2.k("ScreenFlashWrapper", "apply: pendingListener is null!");
                    }
                    screenFlash.c();
                }
                return;
            }
            default:
                ((e9.r_2) target).R(i8.m_2.a);
                return;
        }
    }

    @Override
    public void onComplete(final com.google.android.gms.tasks.Task task) {
        BarcodeScanner scanner = (BarcodeScanner) target;
        // Runs on completion whatever the task's result, so the scanner is closed after success or
        // failure.
        scanner.close();
    }

    @Override
    public void onFailure(final Exception e) {
        v8.l_2 pending = (v8.l_2) target;
        String msg = e.getLocalizedMessage();
        // Falls back to toString when the exception has no localized message, so a non-null text
        // is always passed.
        pending.f(msg == null ? e.toString() : msg);
    }

    @Override
    public boolean setZoom(final float zoomRatio) {
        j7.v_2 nn = (j7.v_2) target;
        try {
            j7.q_2 scanner = nn.g0;
            double ratio = (double) zoomRatio;
            c1.b_2 host = scanner.i;
            // With a host present, true is returned even when it has no zoom controller; only a
            // missing host gives false, through the thrown and caught exception.
            if (host != null) {
                j0.f0_2 zoomCtrl = host.r();
                if (zoomCtrl != null) {
                    ((j0.b_2) zoomCtrl).h((float) ratio);
                }
            } else {
                throw new j7.b0_2();
            }
            return true;
        } catch (j7.b0_2 exception) {
            return false;
        }
    }

    @Override
    public t5.a_2 apply(final Object v) {
        // Delegates directly to the target, and the result must be a t5.a_2 or the cast throws.
        return (t5.a_2) ((a0.f0_2) target).f(v);
    }
}
