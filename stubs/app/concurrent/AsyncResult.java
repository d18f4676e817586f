// Stand-in for a CameraX internal: a ListenableFuture (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.concurrent;

public interface AsyncResult {
}
