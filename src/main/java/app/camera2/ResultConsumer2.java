package app.camera2;

import android.net.Uri;
import android.view.Surface;

import d1.w0_2;

import app.camera3.ob;
import app.camera3.v0_2;

import java.util.Map;
import java.util.Set;

/**
 * Consumer whose action depends on kind. target is cast differently in each case.
 */
public final class ResultConsumer2
implements e2.a_2 {
    public final int kind;
    public final Object target;

    public ResultConsumer2(Object object, int n) {
        this.kind = n;
        this.target = object;
    }

    @Override
    public final void accept(Object object) {
        int n = this.kind;
        Object object2 = this.target;
        switch (n) {
            default: {
                Map map = (Map) object2;
                d0.l_2 rotationInfo = (d0.l_2) object;
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    v0.b_2 sensorKey = (v0.b_2) entry.getKey();
                    // For example, b = 90 and f = 0 give 90, which g flips to -90 before m0.t_2.l.
                    // One update is posted per map entry.
                    int n2 = rotationInfo.b - sensorKey.f;
                    if (sensorKey.g) {
                        n2 = -n2;
                    }
                    int rotation = m0.t_2.l(n2);
                    t0.m_2 observerEntry = (t0.m_2) entry.getValue();
                    ob.c(new t0.j_2(observerEntry, rotation, -1));
                }
                return;
            }
            case 7: {
                ((o7.q_2) object2).setWindowInfoListenerDisplayFeatures((n3.i_2) object);
                return;
            }
            case 6: {
                ((u1.i_2) object2).b((d0.k_2) object);
                return;
            }
            case 5: {
                d1.u0_2 surfaceView = (d1.u0_2) object2;
                v0_2.a("SurfaceViewImpl", "Safe to release surface.");
                // A null view is allowed and only logged.
                if (surfaceView != null) {
                    surfaceView.a();
                }
                return;
            }
            case 4: {
                ((h9.w_2) object2).l((n3.i_2) object);
                return;
            }
            case 3: {
                ((Surface) object2).release();
                return;
            }
            case 2: {
                w0_2 videoEncoderSession = (w0_2) object2;
                v0_2.a("VideoEncoderSession", "Surface can be closed: " + ((d0.k_2) object).b);
                // f is cleared before b() and a() run.
                videoEncoderSession.f = null;
                ((u1.i_2) videoEncoderSession.l).b((k1.x_2) videoEncoderSession.e);
                videoEncoderSession.a();
                return;
            }
            case 1: {
                ((d1.h0_2) object2).L = (Uri) object;
                return;
            }
            case 0: {
                CameraController cameraController = (CameraController) object2;
                // The error is reposted to the controller's handler. This is the last case, so no
                // return is needed.
                cameraController.handler.post(new CameraTaskRunner(0, cameraController, (Throwable) object));
            }
        }
    }
}
