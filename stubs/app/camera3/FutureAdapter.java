// Stand-in for a CameraX internal: callback-to-future adapter (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.camera3;

import app.completer.CompleterResolver;
import app.recorder.SessionConfigurer;

public final class FutureAdapter {

    public static CompleterResolver create(SessionConfigurer configurer) {
        return null;
    }
}
