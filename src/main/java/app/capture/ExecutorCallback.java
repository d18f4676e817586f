package app.capture;

import d0.b2_2;

import java.util.concurrent.Executor;

/**
 * Adds nothing to d0.n_2; every argument goes straight to its constructor.
 */
public final class ExecutorCallback extends d0.n_2 {
    public ExecutorCallback(int i, Executor executor, b2_2 source, e2.a_2 consumer) {
        super(i, executor, source, consumer);
    }
}
