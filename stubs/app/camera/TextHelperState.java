// Stand-in for an emoji2 internal: EditText helper (the library can't be had here); only what an unused branch of CameraDispatcher references.
package app.camera;

public class TextHelperState {
    public Object textWatcher;
}
