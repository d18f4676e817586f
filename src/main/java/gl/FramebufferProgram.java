package gl;

import android.opengl.GLES20;

public final class FramebufferProgram extends ShaderProgram {
    public int framebuffer;

    public FramebufferProgram(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /**
     * Base allocation runs first, then one framebuffer name is generated; release deletes it and
     * resets it to -1.
     */
    @Override
    public final void allocateFramebuffer() {
        super.allocateFramebuffer();
        int[] framebuffers = new int[1];
        GLES20.glGenFramebuffers(1, framebuffers, 0);
        android.support.v4.media.session.a_2.b("glGenFramebuffers");
        this.framebuffer = framebuffers[0];
    }
}
