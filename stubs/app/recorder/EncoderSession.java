// Stand-in for a CameraX internal: video encoder session (the library can't be had here); only what unused branches of TaskRunnable and CameraDispatcher reference.
package app.recorder;

import app.audio.AudioSupport;
import app.completer.CompleterResolver;
import callback.CompleterFuture;
import core.SerialExecutor;
import java.util.concurrent.Executor;

public class EncoderSession {
    public Object state;
    public Object surfaceRequest;
    public Object executor;
    public CompleterFuture releaseFuture;
    public CompleterResolver releaseResolver;
    public CompleterFuture readyFuture;
    public CompleterResolver readyResolver;

    public EncoderSession(AudioSupport audioSource, SerialExecutor sequentialExecutor, Executor executor) {
        this.executor = executor;
    }

    public void handleFailure() {
    }
}
