package app.camera2;

import android.view.Surface;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

/**
 * 按类型分派的回调：录制事件、录制器错误与输出面关闭结果。
 */
public final class ResultConsumer implements e2.a_2 {

    public final int kind;
    public final Object target;
    public final Object extra;

    public ResultConsumer(int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void accept(Object arg) {
        // kind decides both how target and extra are cast and how the result is handled. A
        // mismatched pairing throws ClassCastException.
        switch (kind) {
            case 0: {
                CameraController controller = (CameraController) target;
                File outputFile = (File) extra;
                // 把录制事件转成 Map 发给 Flutter 侧。
                d1.e1_2 event = (d1.e1_2) arg;
                if (event instanceof d1.c1_2) {
                    Map map = Collections.singletonMap("type", "started");
                    ((CameraPlatformView) controller.eventSink.owner).eventSink.send(map);
                    // Starts the auto-stop timer once recording has started, using timeoutMs.
                    controller.mainHandler.postDelayed(controller.closeRunnable, controller.timeoutMs);
                } else if (event instanceof d1.z0_2) {
                    controller.mainHandler.removeCallbacks(controller.closeRunnable);
                    d1.z0_2 finalize = (d1.z0_2) event;
                    // Converts nanoseconds to milliseconds, so 5 500 000 000 becomes 5500.
                    long durationMs = finalize.b.a / 1_000_000L;
                    // Cleared on both success and error, so the controller no longer counts as
                    // recording.
                    controller.recorder = null;
                    int errorCode = finalize.c;
                    CameraPlatformView platformView = (CameraPlatformView) controller.eventSink.owner;
                    if (errorCode != 0) {
                        Throwable cause = finalize.d;
                        // A missing cause or a null message both fall back to the default text.
                        String msg = cause == null ? "录制失败" : cause.getMessage();
                        if (msg == null) msg = "录制失败";
                        Map map = k8.v_2.d(
                                new j8.f_2("type", "error"),
                                new j8.f_2("code", errorCode),
                                new j8.f_2("message", msg)
                        );
                        platformView.eventSink.send(map);
                    } else {
                        Map map = k8.v_2.d(
                                new j8.f_2("type", "stopped"),
                                new j8.f_2("path", outputFile.getAbsolutePath()),
                                new j8.f_2("durationMs", durationMs),
                                new j8.f_2("autoStopped", durationMs >= controller.timeoutMs - 500)
                        );
                        platformView.eventSink.send(map);
                    }
                }
                break;
            }
            case 1: {
                d1.h0_2 context = (d1.h0_2) target;
                u1.i_2 closeFuture = (u1.i_2) extra;
                Throwable t = (Throwable) arg;
                // 只处理首个异常：编码异常记为编码器错误，其余记为来源错误，然后停止。
                if (context.Z == null) {
                    if (t instanceof k1.g_2) {
                        context.C(d1.c0_2.ERROR_ENCODER);
                    } else {
                        context.C(d1.c0_2.ERROR_SOURCE);
                    }
                    context.Z = t;
                    context.M(true);
                    // Completed with null only after stopping, and only for the first error.
                    closeFuture.b(null);
                }
                break;
            }
            case 2: {
                t0.e_2 controller = (t0.e_2) target;
                t0.n_2 key = (t0.n_2) extra;
                d0.j_2 result = (d0.j_2) arg;
                // The key is closed on every result, even when no surface is registered for it.
                key.close();
                // Removal ensures each surface is handed back at most once.
                Surface surface = (Surface) controller.d0.remove(key);
                if (surface != null) {
                    t0.f_2 config = controller.W;
                    v0.i_2.d(config.a, true);
                    v0.i_2.c(config.c);
                    config.j(surface, true);
                }
                break;
            }
            case 3: {
                u0.e_2 controller = (u0.e_2) target;
                t0.n_2 key = (t0.n_2) extra;
                d0.j_2 result = (d0.j_2) arg;
                // Same handling as kind 2, for a u0.e_2 target.
                key.close();
                Surface surface = (Surface) controller.d0.remove(key);
                if (surface != null) {
                    t0.f_2 config = controller.W;
                    v0.i_2.d(config.a, true);
                    v0.i_2.c(config.c);
                    config.j(surface, true);
                }
                break;
            }
            default: {
                z0.b_2 provider = (z0.b_2) target;
                t0.n_2 output = (t0.n_2) extra;
                d0.j_2 result = (d0.j_2) arg;
                output.close();
                // 仅当待处理项仍对应此输出时才处理。
                e2.b_2 pending = provider.f0;
                // Identity check: if a newer output is pending, its state is left untouched.
                if (pending != null && pending.a == output) {
                    a1.e_2 surfaceHelper = provider.Y;
                    Surface surface = (Surface) pending.b;
                    Objects.requireNonNull(surface);
                    surfaceHelper.a();
                    surfaceHelper.c.m(surface);
                    // Cleared after the surface is handed over, so a repeated result for this
                    // output does nothing.
                    provider.f0 = null;
                }
            }
        }
    }

}
