// Stand-in for a CameraX internal: callback-to-future adapter (the library can't be had here); only what unused branches of TaskRunnable and DispatchTask reference.
package app.completer;

import callback.CompleterFuture;

public class CompleterResolver {
    public final CompleterFuture future;

    public CompleterResolver(CompleterFuture future) {
        this.future = future;
    }

    public boolean setException(Throwable error) {
        return future.setException(error);
    }
}
