// Stand-in for CameraX's video encoder (obfuscated), its surface input (the library can't be had here); only what an unused branch of PipelineTask references.
package k1;

public class s_2 implements j_2 {

    public void a(boolean active) {
    }
}
