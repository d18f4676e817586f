/*
 * Builds, once at class load, a dispatcher for the main looper whose handler posts asynchronous
 * messages where possible. createMainHandler uses the createAsync factory on API 28 and later.
 * Otherwise it tries the three-argument constructor with an async flag, found by reflection, and
 * falls back to a plain handler. A failure while building leaves instance null instead of failing
 * class initialization.
 */
package app.threading;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import result.Failure;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public abstract class MainThreadHandler {
    private static volatile Choreographer choreographer;
    /** The main looper's dispatcher, or null when it could not be built. */
    public static final LooperDispatcher instance;

    public static final Handler createMainHandler(Looper looper) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Reflection is used even on API 28 and later; any failure here is rethrown rather
                // than falling back.
                Method createAsyncMethod = Handler.class.getDeclaredMethod("createAsync", new Class[]{
                    Looper.class
                });
                Object handler = createAsyncMethod.invoke(null, new Object[]{
                    looper
                });
                return (Handler) handler;
            }

            // Falls back to a plain handler when the async constructor is missing.
            Constructor<Handler> ctor;
            boolean hasConstructor;
            try {
                ctor = Handler.class.getDeclaredConstructor(new Class[]{
                    Looper.class, Handler.Callback.class, Boolean.TYPE
                });
                hasConstructor = true;
            } catch (NoSuchMethodException e) {
                ctor = null;
                hasConstructor = false;
            }
            if (hasConstructor) {
                // The true argument asks for asynchronous messages, which sync barriers on the
                // looper do not hold back.
                return ctor.newInstance(new Object[]{
                    looper, null, true
                });
            }
            return new Handler(looper);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    static {
        Object value;
        try {
            Handler mainHandler = createMainHandler(Looper.getMainLooper());
            value = new LooperDispatcher(mainHandler, false);
        } catch (Throwable e) {
            // Any throwable, including reflection errors, is captured so class loading still
            // completes.
            value = new Failure(e);
        }
        instance = (LooperDispatcher) (value instanceof Failure ? null : value);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
