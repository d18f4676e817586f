// Stand-in for an obfuscated androidx runnable (the library can't be had here); only what unused branches of DisplayChangeListener and CameraDispatcher reference.
package androidx.lifecycle;

public final class d0_2 implements Runnable {
    public final Object target;
    public final int kind;

    public d0_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
