// Stand-in for a CameraX internal (the library can't be had here); only what an unused branch of TaskRunnable (kinds 17 and 20) references.
package app.session;

public interface RequestApplier {
    void applyRequest(SessionRequest request);
}
