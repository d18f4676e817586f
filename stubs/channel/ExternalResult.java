// Stand-in for the Flutter embedding's MethodCall (the Flutter engine can't be had here).
package channel;

import java.util.Map;

public final class ExternalResult {

    public final String method;
    public final Object arguments;

    public ExternalResult(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The value under key when the arguments are a map, else null. */
    public Object argument(String key) {
        if (arguments instanceof Map) {
            return ((Map<?, ?>) arguments).get(key);
        }
        return null;
    }
}
