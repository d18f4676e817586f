// Stand-in for a CameraX internal: video encoder session setup (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.recorder;

import app.encoder.EncodingConfig;
import app.session.SurfaceCallbackHolder;

public class SessionConfigurer {
    public final EncoderSession session;
    public final SurfaceCallbackHolder request;
    public final EncodingConfig config;

    public SessionConfigurer(EncoderSession session, SurfaceCallbackHolder request, EncodingConfig config) {
        this.session = session;
        this.request = request;
        this.config = config;
    }
}
