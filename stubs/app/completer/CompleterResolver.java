// Stand-in for a CameraX internal: callback-to-future adapter (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.completer;

public class CompleterResolver {
    public final CompleterFuture future;

    public CompleterResolver(CompleterFuture future) {
        this.future = future;
    }

    public boolean setException(Throwable error) {
        return future.setException(error);
    }
}
