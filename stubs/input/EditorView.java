// Stand-in for a Flutter engine internal: a text input view (the library can't be had here); only what an unused branch of CameraDispatcher references.
package input;

public class EditorView {
}
