// Stand-in for a CameraX internal: callback-to-future adapter (the library can't be had here); only what unused branches of TaskRunnable and CameraDispatcher reference.
package app.camera3;

import app.completer.CompleterResolver;
import app.recorder.SessionConfigurer;

import async.ListenableFuture;

import futures.CompletedFuture;

public final class FutureAdapter {

    public static CompleterResolver create(SessionConfigurer configurer) {
        return null;
    }

    public static ListenableFuture getFuture(Object resolver) {
        return CompletedFuture.EMPTY;
    }
}
