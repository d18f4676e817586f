// Stand-in for CameraX's video encoder (obfuscated), its state (the library can't be had here); only what an unused branch of PipelineTask references.
package k1;

public enum t_2 {
    PAUSED
}
