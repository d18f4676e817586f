// Stand-in for a datatransport internal: request and context holder (the library can't be had here); only what an unused branch of CameraDispatcher references.
package platform;

public class ValueHolder {
    public final Object target;
    public final Object argument;
    public final Object argument2;
    public final int kind;

    public ValueHolder(Object target, Object argument, Object argument2, int kind) {
        this.target = target;
        this.argument = argument;
        this.argument2 = argument2;
        this.kind = kind;
    }
}
