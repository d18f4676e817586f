package app.capture;

import functions.ValueConsumer;

import usecase.CameraFuture;
import usecase.Effect;

import java.util.concurrent.Executor;

/**
 * Adds nothing to Effect; every argument goes straight to its constructor.
 */
public final class ExecutorCallback extends Effect {
    public ExecutorCallback(int i, Executor executor, CameraFuture source, ValueConsumer consumer) {
        super(i, executor, source, consumer);
    }
}
