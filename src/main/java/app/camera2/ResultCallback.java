package app.camera2;

import android.os.Handler;
import android.os.Looper;

import app.dispatch.TaskRunnable;

import app.core.Result;
import app.core.Unit;

import app.model.Photo;

import app.results.FileCallback;

import app.functions.Function;

/**
 * One Function type for several result shapes, chosen by kind; every kind returns Unit.INSTANCE.
 */
public final class ResultCallback implements Function {

    public final int kind;
    public final FileCallback callback;

    public ResultCallback(final FileCallback callback, final int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final Object invoke(final Object o) {
        switch (kind) {
            case 0: {
                // The Result holds either a String path or a failure; a failure is reported as
                // "photo_failed" with the exception's message.
                final Object value = ((Result) o).value;
                final Throwable error = Result.exceptionOrNull(value);
                if (error == null) {
                    this.callback.success((String) value);
                } else {
                    this.callback.error("photo_failed", error.getMessage(), null);
                }
                break;
            }
            case 1: {
                final Fix fix = (Fix) o;
                Photo mapped;
                // A null Fix is still a success, reported as a null map.
                if (fix != null) {
                    mapped = fix.toMap();
                } else {
                    mapped = null;
                }
                this.callback.success(mapped);
                break;
            }
            // Kinds 2 and 3 post to a new main-looper Handler, so the callback runs on the main
            // thread whatever thread invoked this.
            case 2: {
                final app.failures.Exception failure = (app.failures.Exception) o;
                new Handler(Looper.getMainLooper()).post(new TaskRunnable(27, this.callback, failure));
                break;
            }
            case 3: {
                final Exception ex2 = (Exception) o;
                new Handler(Looper.getMainLooper()).post(new ErrorReporter(ex2, this.callback));
                break;
            }
            default: {
                this.callback.success((String) o);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
