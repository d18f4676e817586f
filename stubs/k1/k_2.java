// Stand-in for CameraX's video encoder (obfuscated), its callback (the library can't be had here); only what an unused branch of PipelineTask references.
package k1;

public interface k_2 {
}
