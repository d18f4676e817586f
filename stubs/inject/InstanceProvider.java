// Stand-in for a datatransport internal: a Provider (the library can't be had here); only what an unused branch of CameraDispatcher references.
package inject;

public interface InstanceProvider<T> {
    T get();
}
