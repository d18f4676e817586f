// Stand-in for an emoji2 internal: EditText text watcher (the library can't be had here); only what an unused branch of CameraDispatcher references.
package emojitext;

import android.widget.EditText;

public class ReplacementTextWatcher {
    public boolean enabled;
    public Object initCallback;
    public EditText editText;

    public static void updateText(EditText editText, int loadState) {
    }
}
