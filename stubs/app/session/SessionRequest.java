// Stand-in for a CameraX internal: surface request (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.session;

public class SessionRequest {
}
