// Stand-in for CameraX's video encoder (obfuscated), an encoded buffer (the library can't be had here); only what an unused branch of PipelineTask references.
package k1;

import android.media.MediaCodec;

public class i_2 {
    public final MediaCodec codec;
    public final int index;
    public final MediaCodec.BufferInfo info;

    public i_2(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        this.codec = codec;
        this.index = index;
        this.info = info;
    }
}
