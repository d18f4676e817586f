// Stand-in for a CameraX internal: callback-to-future adapter completer (the library can't be had here); only what unused branches of CameraTaskRunner and ResultCallbackFunction reference.
package callback;

public class CompleterFuture {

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
