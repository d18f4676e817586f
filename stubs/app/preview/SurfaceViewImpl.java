// Stand-in for a CameraX internal: PreviewView surface view implementation (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.preview;

import android.util.Size;
import app.recorder.SessionConfigurer;
import app.session.SurfaceCallbackHolder;

public class SurfaceViewImpl {
    public boolean pendingSurface;
    public SurfaceCallbackHolder request;
    public SessionConfigurer callback;
    public Size size;
    public boolean ready;
    public SurfaceViewHolder viewHolder;

    public void reset() {
    }

    public boolean isSurfaceValid() {
        return false;
    }
}
