/*
 * A shared three-argument function that ignores its arguments and always returns null, reached
 * through INSTANCE.
 */
package kotlinx.coroutines.selects;

import kotlin.jvm.functions.Function3;

public final class NullInvoker implements Function3 {
    public static final NullInvoker INSTANCE = new NullInvoker();

    @Override
    public final Object invoke(Object unregistered, Object param, Object state) {
        return null;
    }
}
