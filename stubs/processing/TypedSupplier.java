// Stand-in for a datatransport internal: a supplier (the library can't be had here); only what an unused branch of CameraDispatcher references.
package processing;

public final class TypedSupplier {
    public final int kind;

    public TypedSupplier(int kind) {
        this.kind = kind;
    }
}
