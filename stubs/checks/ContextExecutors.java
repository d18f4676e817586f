// Stand-in for androidx.core's ContextCompat.getMainExecutor (the library can't be had here).
package checks;

import android.content.Context;

import java.util.concurrent.Executor;

public final class ContextExecutors {

    private ContextExecutors() {
    }

    /** Runs tasks on the main thread of the context's app. */
    public static Executor mainExecutor(Context context) {
        return context.getMainExecutor();
    }
}
