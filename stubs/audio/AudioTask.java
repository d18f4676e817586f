// Stand-in for a CameraX internal: audio stream task (the library can't be had here); only what an unused branch of CameraTaskRunner references.
package audio;

import app.codec.AudioStreamWrapper;

public final class AudioTask implements Runnable {
    public final AudioStreamWrapper wrapper;
    public final int kind;

    public AudioTask(AudioStreamWrapper wrapper, int kind) {
        this.wrapper = wrapper;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
