// Stand-in for CameraX's CameraEffect (the library can't be had here): a processor applied to the targeted use cases' frames.
package usecase;

import functions.ValueConsumer;

import java.util.concurrent.Executor;

public class Effect {

    public static final int PREVIEW = 1;

    public final int targets;
    public final Executor executor;
    public final CameraFuture processor;
    /** Receives the processor's errors, on the executor. */
    public final ValueConsumer errorHandler;

    public Effect(int targets, Executor executor, CameraFuture processor, ValueConsumer errorHandler) {
        this.targets = targets;
        this.executor = executor;
        this.processor = processor;
        this.errorHandler = errorHandler;
    }
}
