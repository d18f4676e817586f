// Stand-in for CameraX's video encoder (obfuscated), a callback task (the library can't be had here); only what an unused branch of PipelineTask references.
package k1;

public final class u_2 implements Runnable {
    public final k_2 callback;
    public final int kind;

    public u_2(k_2 callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
