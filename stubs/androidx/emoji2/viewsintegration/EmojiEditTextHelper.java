// Stand-in for emoji2's EmojiEditTextHelper (holds the emoji text helper; the library can't be had here); only what an unused branch of CameraDispatcher references.
package androidx.emoji2.viewsintegration;

import input.EditorView;

public class EmojiEditTextHelper {
    public Object helper;

    /**
     * Ignores the editor, unlike emoji2's helper, which rejects null and wires itself to it.
     */
    public EmojiEditTextHelper(EditorView editor) {
    }
}
