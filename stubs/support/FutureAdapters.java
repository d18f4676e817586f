// Stand-in for a CameraX internal: callback-to-future adapter (the library can't be had here); only what an unused branch of CameraDispatcher references.
package support;

import concurrent.PendingResult;
import futures.CompletedFuture;

public final class FutureAdapters {

    public static PendingResult getFuture(Object resolver) {
        return CompletedFuture.EMPTY;
    }
}
