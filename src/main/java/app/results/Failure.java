/*
 * Lets a result slot hold either a value or a failure; exceptionOrNull tells them apart by type,
 * so a Failure holding null also reads as null.
 */
package app.results;

/** The failed outcome of an operation, carried where a value is expected. */
public final class Failure {

    public final Throwable exception;

    public Failure(Throwable exception) {
        this.exception = exception;
    }

    /** The exception of a Failure, or null for any other value. */
    public static Throwable exceptionOrNull(Object result) {
        return result instanceof Failure ? ((Failure) result).exception : null;
    }
}
