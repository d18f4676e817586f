// Stand-in for a Flutter engine internal (obfuscated; holds the emoji text helper; the library can't be had here); only what an unused branch of CameraDispatcher references.
package io.flutter.view;

import input.EditorView;

public class a_2 {
    public Object X;

    public a_2(EditorView editor) {
    }
}
