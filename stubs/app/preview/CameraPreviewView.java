// Stand-in for CameraX's PreviewView as DisplayChangeListener names it (the library can't be had here); only what an unused branch of DisplayChangeListener references.
package app.preview;

import android.view.Display;

public class CameraPreviewView {

    public Display getDefaultDisplay() {
        return null;
    }

    public void refresh() {
    }
}
