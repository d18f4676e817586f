// Stand-in for a CameraX internal: video encoder config builder (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.encoder;

import android.util.Size;

public class EncodingConfigBuilder {
    public String mimeType;
    public int profile;
    public Object inputTimebase;
    public Size resolution;
    public int colorFormat;
    public DataSpace dataSpace;
    public int captureFrameRate;
    public int encodeFrameRate;
    public int iFrameInterval;
    public int bitrate;

    public EncodingConfig build() {
        EncodingConfig config = new EncodingConfig();
        config.mimeType = mimeType;
        config.profile = profile;
        config.inputTimebase = inputTimebase;
        config.resolution = resolution;
        config.colorFormat = colorFormat;
        config.dataSpace = dataSpace;
        config.captureFrameRate = captureFrameRate;
        config.encodeFrameRate = encodeFrameRate;
        config.iFrameInterval = iFrameInterval;
        config.bitrate = bitrate;
        return config;
    }
}
