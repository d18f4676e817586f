// Stand-in for CameraX's timebase converter (obfuscated; the library can't be had here); only what an unused branch of PipelineTask references.
package n1;

public interface f_2 {
    long a(long presentationTimeUs);
}
