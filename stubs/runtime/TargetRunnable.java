// Stand-in for a library internal: a runnable that acts on its target by kind (the library can't be had here); only what unused branches of DisplayChangeListener and CameraDispatcher reference.
package runtime;

public final class TargetRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public TargetRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
