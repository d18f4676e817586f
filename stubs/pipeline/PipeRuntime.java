// Stand-in for a camera-pipe internal (the library can't be had here); only what an unused branch of CameraTaskRunner references.
package pipeline;

public class PipeRuntime {
    public final Object lock = new Object();
    public boolean shutDown;
    public PipeGraph graph;
}
