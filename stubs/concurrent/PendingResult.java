// Stand-in for a CameraX internal: a ListenableFuture (the library can't be had here); only what an unused branch of CameraDispatcher references.
package concurrent;

public interface PendingResult {
}
