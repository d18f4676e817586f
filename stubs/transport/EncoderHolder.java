// Stand-in for a datatransport internal: the backend's data encoder (the library can't be had here); only what an unused branch of CameraDispatcher references.
package transport;

public class EncoderHolder {
    public Object target;
}
