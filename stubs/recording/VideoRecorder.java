// Stand-in for CameraX's Recorder (the library can't be had here); only what an unused branch of CameraDispatcher references.
package recording;

public class VideoRecorder {
    public int pendingError;
    public Throwable pendingCause;
    public Object inProgressRecording;
    public Object pendingEncoder;

    public void finalizeRecording(int error, Throwable cause) {
    }
}
