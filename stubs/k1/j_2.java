// Stand-in for CameraX's video encoder (obfuscated), its input (the library can't be had here); only what an unused branch of PipelineTask references.
package k1;

public interface j_2 {
}
