// Stand-in for a CameraX internal: a registered observer (the library can't be had here); only what an unused branch of CameraDispatcher references.
package imaging;

public class StateObserver {
    public Object owner;
}
