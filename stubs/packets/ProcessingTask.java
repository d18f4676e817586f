// Stand-in for a CameraX internal: image processing task (the library can't be had here); only what an unused branch of CameraDispatcher references.
package packets;

public class ProcessingTask {

    public void run() {
    }
}
