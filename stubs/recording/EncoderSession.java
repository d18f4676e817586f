// Stand-in for CameraX's video encoder session (the library can't be had here); only what an unused branch of CameraDispatcher references.
package recording;

public class EncoderSession {

    public void handleFailure() {
    }
}
