// Stand-in for a CameraX internal: callback-to-future adapter (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.completer;

public class CompleterFuture {
    public FutureFlag flag;
    public CompleterResolver resolver;
    public Object tag;

    public boolean isDone() {
        return false;
    }

    public boolean set(Object value) {
        return false;
    }

    public boolean setException(Throwable error) {
        return false;
    }
}
