// Stand-in for a CameraX internal: audio source (the library can't be had here); only what unused branches of TaskRunnable and CameraTaskRunner reference.
package app.codec;

import app.camera2.Delegate;
import audio.AudioState;
import holder.StreamHolder;
import java.util.concurrent.Executor;

public class AudioRecordConfig {
    public AudioState state;
    public Executor executor;
    public Delegate callback;
    public StreamHolder stream;
    public final AudioGate gate = new AudioGate();
    public AudioStreamWrapper streamWrapper;

    public void setStream(StreamHolder stream) {
        this.stream = stream;
    }

    public void setState(AudioState state) {
        this.state = state;
    }

    public void releaseInternal() {
    }
}
