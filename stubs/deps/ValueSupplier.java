// Stand-in for a datatransport internal: a Provider (the library can't be had here); only what unused branches of CameraDispatcher and CameraTaskRunner reference.
package deps;

public interface ValueSupplier<T> {
    T get();
}
