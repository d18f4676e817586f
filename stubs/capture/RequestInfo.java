// Stand-in for a CameraX internal: capture request (the library can't be had here); only what an unused branch of CallbackDispatcher references.
package capture;

public class RequestInfo {
    public int id;
}
