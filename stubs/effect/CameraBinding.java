// Stand-in for CameraX's OverlayEffect (the library can't be had here): a preview effect whose processor draws an overlay on each frame.
package effect;

import executors.Scheduler;

import functions.ValueConsumer;

import looper.HandlerExecutor;

import usecase.Effect;

public final class CameraBinding extends Effect {

    public CameraBinding(int targets, Scheduler executor, HandlerExecutor processor, ValueConsumer errorHandler) {
        super(targets, executor, processor, errorHandler);
    }

    /** Releases the processor: later frames are not drawn. */
    public void close() {
        ((HandlerExecutor) processor).release();
    }
}
