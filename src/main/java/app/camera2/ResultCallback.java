/*
 * Adapts one result value to a FileCallback, with kind choosing how the value is read; invoke
 * returns Unit on every path.
 */
package app.camera2;

import app.results.Failure;

import callbacks.FileCallback;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ResultCallback implements Function1 {

    public final int kind;
    public final FileCallback callback;

    public ResultCallback(final FileCallback callback, final int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final Object invoke(final Object value) {
        switch (kind) {
            case 0: {
                // The value is either a String path or a Failure; a failure is reported as
                // "photo_failed" with the exception's message.
                final Throwable error = Failure.exceptionOrNull(value);
                if (error == null) {
                    this.callback.success((String) value);
                } else {
                    this.callback.error("photo_failed", error.getMessage(), null);
                }
                break;
            }
            // Kind 1 expects a Fix or null; a Fix is sent as its map form, and null is passed to
            // success as null rather than reported as an error.
            case 1: {
                final Fix fix = (Fix) value;
                Map mapped;
                if (fix != null) {
                    mapped = fix.toMap();
                } else {
                    mapped = null;
                }
                this.callback.success(mapped);
                break;
            }
            // Every other kind treats the value as a String path and reports success, so a
            // non-String value throws ClassCastException here.
            default: {
                this.callback.success((String) value);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
