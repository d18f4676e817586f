// Stand-in for a CameraX internal: callback-to-future adapter (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.completer;

public final class FutureFlag {
}
