// Stand-in for a camera-pipe internal (the library can't be had here); only what an unused branch of CameraTaskRunner references.
package holder;

public class ComponentHolder {
    public Object closed;
    public Object hints;
    public Object presence;
    public Object lazyPipe;
}
