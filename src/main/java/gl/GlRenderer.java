package gl;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import egl.EglState;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import preconditions.Assertions;

import text.StringConcat;

/**
 * Owns the EGL state, both shader programs and the textures; -1 in any id field means no GL object
 * is held.
 */
public final class GlRenderer {
    public final EglState eglState;
    public final FramebufferProgram framebufferProgram;
    public int inputTexture;
    public Thread glThread;
    public boolean initialized;
    public final OverlayProgram overlayProgram;
    public int overlayTexture;
    public int[] textureIds;
    public int viewHeight;
    public int viewWidth;

    /**
     * Every id starts at -1 and the renderer starts uninitialized with no GL thread, so release
     * cleanup only touches objects that were actually created.
     */
    public GlRenderer() {
        EglState eglState = new EglState();
        eglState.display = EGL14.EGL_NO_DISPLAY;
        eglState.context = EGL14.EGL_NO_CONTEXT;
        eglState.config = null;
        eglState.currentSurface = null;
        eglState.tempSurface = null;
        eglState.outputSurfaces = new HashMap<>();
        this.eglState = eglState;
        FramebufferProgram framebufferProgram = new FramebufferProgram("attribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n    gl_Position = aPosition;\n    vTextureCoord= aTextureCoord.xy;\n}", "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 vTextureCoord;\nuniform samplerExternalOES samplerInputTexture;\nvoid main() {\n    gl_FragColor = texture2D(samplerInputTexture, vTextureCoord);\n}");
        framebufferProgram.framebuffer = -1;
        this.framebufferProgram = framebufferProgram;
        this.inputTexture = -1;
        this.overlayTexture = -1;
        this.textureIds = new int[0];
        this.viewWidth = -1;
        this.viewHeight = -1;
        this.initialized = false;
        this.glThread = null;
        // The blend assumes premultiplied overlay color. With overlay alpha 0.25, 75% of the input
        // color is kept and the overlay color is added on top.
        OverlayProgram overlayProgram = new OverlayProgram("uniform mat4 uTexMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n    gl_Position = aPosition;\n    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n}", StringConcat.concat("#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 vTextureCoord;\nuniform ", "samplerExternalOES", " samplerInputTexture;\nuniform samplerExternalOES samplerOverlayTexture;\nvoid main() {\n    vec4 inputColor = texture2D(samplerInputTexture, vTextureCoord);\n    vec4 overlayColor = texture2D(samplerOverlayTexture, vTextureCoord);\n    gl_FragColor = inputColor * (1.0 - overlayColor.a) + overlayColor;\n}"));
        overlayProgram.framebuffer = -1;
        this.overlayProgram = overlayProgram;
    }

    /**
     * Both checks must pass. GL and EGL calls are only valid on the thread that owns the current
     * context.
     */
    public final void assertReady() {
        Assertions.check("OpenGlRenderer is not initialized", this.initialized);
        Assertions.check("Method call must be called on the GL thread.", this.glThread == Thread.currentThread());
    }

    /**
     * Must run initialized and on the GL thread. Surfaces are released before the context, and the
     * context before the display.
     */
    public final void release() {
        assertReady();
        // State is cleared first, so a second release fails in assertReady even if a later step
        // throws.
        this.initialized = false;
        this.glThread = null;
        this.viewWidth = -1;
        this.viewHeight = -1;
        EglState eglState = this.eglState;
        HashMap outputSurfaces = (HashMap) eglState.outputSurfaces;
        // The current binding is dropped before surfaces are destroyed; EGL defers destroying a
        // surface that is still current.
        eglState.releaseCurrent();
        if (!Objects.equals((EGLDisplay) eglState.display, EGL14.EGL_NO_DISPLAY)) {
            EGLSurface noSurface = EGL14.EGL_NO_SURFACE;
            EGL14.eglMakeCurrent((EGLDisplay) eglState.display, noSurface, noSurface, EGL14.EGL_NO_CONTEXT);
        }
        Iterator it = outputSurfaces.values().iterator();
        while (it.hasNext()) {
            EglSurface eglSurface = (EglSurface) it.next();
            // Map entries may be null and are skipped.
            if (eglSurface != null) {
                eglState.destroySurface(eglSurface);
            }
        }
        outputSurfaces.clear();
        EglSurface tempSurface = (EglSurface) eglState.tempSurface;
        if (tempSurface != null) {
            eglState.destroySurface(tempSurface);
            eglState.tempSurface = null;
        }
        eglState.currentSurface = null;
        if (!Objects.equals((EGLContext) eglState.context, EGL14.EGL_NO_CONTEXT)) {
            EGL14.eglDestroyContext((EGLDisplay) eglState.display, (EGLContext) eglState.context);
            eglState.context = EGL14.EGL_NO_CONTEXT;
        }
        // The display is terminated last, because surfaces and the context belong to it.
        if (!Objects.equals((EGLDisplay) eglState.display, EGL14.EGL_NO_DISPLAY)) {
            EGL14.eglTerminate((EGLDisplay) eglState.display);
            eglState.display = EGL14.EGL_NO_DISPLAY;
        }
        // Frees the EGL state held for this thread.
        EGL14.eglReleaseThread();
        eglState.config = null;
        OverlayProgram overlayProgram = this.overlayProgram;
        // Each -1 guard and reset ensures an object is deleted at most once.
        if (overlayProgram.programId != -1) {
            GLES20.glDeleteProgram(overlayProgram.programId);
            android.support.v4.media.session.a_2.b("glDeleteProgram");
            overlayProgram.programId = -1;
        }
        overlayProgram.framebuffer = -1;
        FramebufferProgram framebufferProgram = this.framebufferProgram;
        if (framebufferProgram.programId != -1) {
            GLES20.glDeleteProgram(framebufferProgram.programId);
            android.support.v4.media.session.a_2.b("glDeleteProgram");
            framebufferProgram.programId = -1;
        }
        if (framebufferProgram.framebuffer != -1) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebufferProgram.framebuffer}, 0);
            android.support.v4.media.session.a_2.b("glDeleteFramebuffers");
            framebufferProgram.framebuffer = -1;
        }
        if (this.inputTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{this.inputTexture}, 0);
            android.support.v4.media.session.a_2.b("glDeleteTextures");
            this.inputTexture = -1;
        }
        if (this.overlayTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{this.overlayTexture}, 0);
            android.support.v4.media.session.a_2.b("glDeleteTextures");
            this.overlayTexture = -1;
        }
        // All ids are deleted in one call, then replaced with an empty array so the length test
        // stays valid.
        if (this.textureIds.length > 0) {
            int[] textures = this.textureIds;
            GLES20.glDeleteTextures(textures.length, textures, 0);
            android.support.v4.media.session.a_2.b("glDeleteTextures");
            this.textureIds = new int[0];
        }
    }
}
