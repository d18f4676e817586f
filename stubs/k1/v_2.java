// Stand-in for CameraX's video encoder (obfuscated), its codec callback (the library can't be had here); only what an unused branch of PipelineTask references.
package k1;

import java.util.concurrent.Executor;

public class v_2 {
    public n1.f_2 a;
    public boolean b;
    public boolean c;
    public boolean d;
    public boolean e;
    public long f;
    public long g;
    public boolean h;
    public boolean i;
    public boolean j;
    public boolean k;
    public x_2 l;

    public void a() {
    }

    public void b(i_2 data, k_2 callback, Executor executor) {
    }
}
