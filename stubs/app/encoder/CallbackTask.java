// Stand-in for a CameraX internal: encoder callback task (the library can't be had here); only what unused branches of TaskRunnable and PipelineTask reference.
package app.encoder;

public final class CallbackTask implements Runnable {
    public final EncodeListener listener;
    public final int kind;

    public CallbackTask(EncodeListener listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
