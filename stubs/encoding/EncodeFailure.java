// Stand-in for a datatransport internal: encoding failure (the library can't be had here); only what an unused branch of CameraDispatcher references.
package encoding;

public class EncodeFailure extends Exception {

    public EncodeFailure(String message) {
        super(message);
    }
}
