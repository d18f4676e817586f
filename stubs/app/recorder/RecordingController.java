// Stand-in for a CameraX internal: Recorder (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.recorder;

import recorder.RecorderContext;

public class RecordingController {
    public RecorderContext context;
}
