// Stand-in for CameraX's MediaSpec (the library can't be had here): the recorder's video and audio settings and output format.
package recorder;

import video.AudioSpec;
import video.EncoderSpec;

public final class EncoderProfileHolder {

    public final EncoderSpec spec;
    public final AudioSpec audioSpec;
    public final int format;

    public EncoderProfileHolder(EncoderSpec spec, AudioSpec audioSpec, int format) {
        this.spec = spec;
        this.audioSpec = audioSpec;
        this.format = format;
    }
}
