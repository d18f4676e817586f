// Stand-in for a CameraX internal: surface request (the library can't be had here); only what unused branches of TaskRunnable and DispatchTask reference.
package app.session;

import android.util.Range;
import android.util.Size;
import app.completer.CompleterResolver;
import functions.ValueConsumer;

public class SurfaceCallbackHolder {
    public CompleterResolver completion;
    public SessionRequest sessionRequest;
    public Size size;
    public Range<Integer> frameRate;
    public ValueConsumer callback;

    public void release() {
    }
}
