// Stand-in for a kotlinx.coroutines CompletableDeferred (the library can't be had here); only what an unused branch of ResultCallbackFunction references.
package tasks;

import java.util.concurrent.CancellationException;

public interface CompletableTask {
    boolean complete(Object value);

    boolean fail(Throwable error);

    boolean cancel(CancellationException cause);
}
