// Stand-in for a datatransport internal: CCT backend (the library can't be had here); only what an unused branch of CameraDispatcher references.
package transport;

public class HttpBackend {
    public int readTimeout;
    public EncoderHolder encoder;
}
