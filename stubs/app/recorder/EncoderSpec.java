// Stand-in for a CameraX internal: video spec (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.recorder;

public class EncoderSpec {
}
