// Stand-in for a CameraX internal: media spec (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.recorder;

public class EncoderProfileHolder {
    public EncoderSpec spec;
}
