// Stand-in for a CameraX internal: an already completed future (the library can't be had here); only what an unused branch of CameraDispatcher references.
package futures;

import async.ListenableFuture;

public final class CompletedFuture extends ListenableFuture {
    public static final CompletedFuture EMPTY = new CompletedFuture();

    private CompletedFuture() {
        complete(null);
    }
}
