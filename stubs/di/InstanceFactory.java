// Stand-in for a datatransport internal: a Factory (the library can't be had here); only what an unused branch of CameraDispatcher references.
package di;

import deps.ValueSupplier;

public interface InstanceFactory<T> extends ValueSupplier<T> {
}
