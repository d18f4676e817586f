// Stand-in for a CameraX internal: PreviewView surface view (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.preview;

import android.view.SurfaceView;

public class SurfaceViewHolder {
    public SurfaceView view;
}
