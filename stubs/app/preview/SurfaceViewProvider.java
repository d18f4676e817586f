// Stand-in for a CameraX internal: PreviewView surface provider (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.preview;

public class SurfaceViewProvider {
    public SurfaceViewImpl impl;
}
