package meltetec;

import w8.q_2;

/**
 * Shared stateless callback that ignores all three arguments and always returns null.
 */
public final class NullInvoker implements q_2 {
    public static final NullInvoker INSTANCE = new NullInvoker();

    @Override
    public final Object d(Object unregistered, Object param, Object state) {
        return null;
    }
}
