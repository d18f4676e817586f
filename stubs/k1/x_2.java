// Stand-in for CameraX's video encoder (obfuscated; the library can't be had here); only what an unused branch of PipelineTask references.
package k1;

import android.media.MediaCodec;
import android.util.Range;
import android.util.Rational;
import app.encoder.EncoderState;
import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public class x_2 {
    public String a;
    public final Object b = new Object();
    public boolean c;
    public MediaCodec e;
    public j_2 f;
    public ArrayDeque o = new ArrayDeque();
    public Object p;
    public Rational r;
    public k_2 t;
    public Executor u;
    public EncoderState v;
    public Range<Long> w;
    public long x;
    public boolean y;
    public long z;
    public Future A;
    public boolean E;

    public void b(String message, int error, Throwable cause) {
    }

    public void d(String message, int error, Throwable cause) {
    }

    public void g() {
    }

    public void j(boolean suspend) {
    }

    public void l() {
    }

    public long o(long presentationTimeUs) {
        return presentationTimeUs;
    }
}
