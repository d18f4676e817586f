// Stand-in for a CameraX internal: callback-to-future adapter future, set by its completer (the library can't be had here); only what unused branches of CameraTaskRunner, ResultCallbackFunction and TaskRunnable reference.
package callback;

import app.completer.CompleterResolver;
import app.completer.FutureFlag;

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

    public boolean setCancelled() {
        return false;
    }
}
