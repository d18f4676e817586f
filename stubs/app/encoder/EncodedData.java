// Stand-in for a CameraX internal: an encoded buffer (the library can't be had here); only what an unused branch of PipelineTask references.
package app.encoder;

import android.media.MediaCodec;

public class EncodedData {
    public final MediaCodec codec;
    public final int index;
    public final MediaCodec.BufferInfo info;

    public EncodedData(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        this.codec = codec;
        this.index = index;
        this.info = info;
    }
}
