// Stand-in for a CameraX internal: timebase converter (the library can't be had here); only what an unused branch of PipelineTask references.
package app.encoder;

public interface TimebaseConverter {
    long convert(long presentationTimeUs);
}
