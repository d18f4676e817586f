// Stand-in for a CameraX internal: unchecked interruption (the library can't be had here); only what an unused branch of CameraDispatcher references.
package errors;

public class UncheckedInterruptedException extends RuntimeException {

    public UncheckedInterruptedException(InterruptedException cause) {
        super(cause);
    }
}
