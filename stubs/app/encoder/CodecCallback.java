// Stand-in for a CameraX internal: the encoder's codec callback (the library can't be had here); only what an unused branch of PipelineTask references.
package app.encoder;

import java.util.concurrent.Executor;

public class CodecCallback {
    public TimebaseConverter timebaseConverter;
    public boolean stopCheckEnabled;
    public boolean hasFirstData;
    public boolean startSent;
    public boolean hasEndData;
    public long lastPresentationTimeUs;
    public long lastSentAdjustedTimeUs;
    public boolean pausedOutput;
    public boolean keyFrameRequired;
    public boolean stopped;
    public boolean firstBuffer;
    public MediaEncoder encoder;

    public void reachEndData() {
    }

    public void sendEncodedData(EncodedData data, EncodeListener callback, Executor executor) {
    }
}
