// Stand-in for a CameraX internal: encoder (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.encoder;

import android.media.MediaCodec;

public class MediaEncoder {
    public EncoderState state;
    public String tag;
    public Object input;
    public boolean surfaceRemoved;
    public boolean shouldStop;
    public boolean codecStopped;
    public MediaCodec mediaCodec;

    public void setState(EncoderState state) {
        this.state = state;
    }

    public void start() {
    }

    public void pause() {
    }

    public void reset() {
    }

    public void release() {
    }
}
