// Stand-in for a datatransport internal: instance holder (the library can't be had here); only what an unused branch of CameraDispatcher references.
package deps;

public class InstanceHolder {
    public Object instance;
}
