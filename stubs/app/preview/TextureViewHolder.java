// Stand-in for a CameraX internal: PreviewView texture view implementation (the library can't be had here); only what an unused branch of DispatchTask references.
package app.preview;

import app.completer.CompleterResolver;
import app.config.SessionConfigurer;
import app.session.SurfaceCallbackHolder;

public class TextureViewHolder {
    public SessionConfigurer releaseHook;
    public CompleterResolver completer;
    public SurfaceCallbackHolder surfaceCallback;
}
