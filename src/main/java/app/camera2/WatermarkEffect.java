/*
 * Passes the targets, executor, processor and error handler unchanged to the Effect base
 * constructor and adds no state or behaviour of its own.
 */
package app.camera2;

import functions.ValueConsumer;

import usecase.CameraFuture;
import usecase.Effect;

import java.util.concurrent.Executor;

/** The watermark effect bound with the use cases: the overlay's targets, executor and error handler around the {@link Delegate}. */
public final class WatermarkEffect extends Effect {

    public WatermarkEffect(int targets, Executor executor, CameraFuture processor, ValueConsumer errorHandler) {
        super(targets, executor, processor, errorHandler);
    }
}
