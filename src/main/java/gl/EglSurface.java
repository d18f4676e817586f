package gl;

import android.opengl.EGLSurface;
import android.view.Surface;

import text.StringConcat;

/**
 * Value holder for an EGL surface, its optional Surface and its size; equals and hashCode use all
 * four fields.
 */
public final class EglSurface {
    public final EGLSurface eglSurface;
    public final Surface surface;
    public final int width;
    public final int height;

    /**
     * Only eglSurface is checked. surface may be null, and width and height are stored unchecked.
     */
    public EglSurface(EGLSurface eglSurface, Surface surface, int width, int height) {
        if (eglSurface == null) {
            // The helper throws; the throw below only ends the branch for the compiler.
            com.it_nomads.fluttersecurestorage.ciphers.b_2.g("Null eglSurface");
            throw null;
        }
        this.eglSurface = eglSurface;
        this.surface = surface;
        this.width = width;
        this.height = height;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof EglSurface) {
            EglSurface eglSurface = (EglSurface) obj;
            // eglSurface is dereferenced without a null test because the constructor rejects null;
            // two null surfaces count as equal.
            return this.eglSurface.equals(eglSurface.eglSurface) && ((surface == null ? eglSurface.surface == null : surface.equals(eglSurface.surface)) && this.width == eglSurface.width && this.height == eglSurface.height);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each field is folded in as h = (h * 1000003) ^ field, with a null surface as 0, so
        // objects that are equal give equal hashes.
        return ((((((this.eglSurface.hashCode() ^ 1000003) * 1000003) ^ (this.surface == null ? 0 : this.surface.hashCode())) * 1000003) ^ this.width) * 1000003) ^ this.height;
    }

    @Override
    public final String toString() {
        return StringConcat.appendLast(new StringBuilder("EglSurface{eglSurface=").append(this.eglSurface).append(", surface=").append(this.surface)
                .append(", width=").append(this.width).append(", height="), this.height, "}");
    }
}
