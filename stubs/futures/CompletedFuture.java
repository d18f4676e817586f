// Stand-in for a CameraX internal: an already completed future (the library can't be had here); only what an unused branch of CameraDispatcher references.
package futures;

import concurrent.PendingResult;

public final class CompletedFuture implements PendingResult {
    public static final CompletedFuture EMPTY = new CompletedFuture();
}
