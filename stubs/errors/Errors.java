// Stand-in for a CameraX internal: precondition helper (the library can't be had here); only what an unused branch of CameraTaskRunner references.
package errors;

public final class Errors {

    public static void report(String message) {
        throw new IllegalStateException(message);
    }
}
