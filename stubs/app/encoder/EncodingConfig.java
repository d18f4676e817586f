// Stand-in for a CameraX internal: video encoder config (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.encoder;

import android.util.Size;

public class EncodingConfig {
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
}
