// Stand-in for a CameraX internal: an already failed future (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.futures;

import async.ListenableFuture;

public final class FailedFuture extends ListenableFuture {
    public final Throwable error;
    public final int kind;

    public FailedFuture(Throwable error, int kind) {
        this.error = error;
        this.kind = kind;
        fail(error);
    }
}
