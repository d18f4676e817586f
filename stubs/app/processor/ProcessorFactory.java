// Stand-in for a CameraX internal (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.processor;

import app.session.SessionRequest;
import recorder.EncoderProfileHolder;

public class ProcessorFactory {

    public static ProcessorResult resolve(SessionRequest request, EncoderProfileHolder profile, ProcessorFactory factory) {
        return new ProcessorResult();
    }
}
