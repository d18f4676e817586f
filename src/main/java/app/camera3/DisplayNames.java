/*
 * Derives a display name string from a File and a video flag.
 */
package app.camera3;

import kotlin.io.FilesKt;

import java.io.File;

public abstract class DisplayNames {
    /**
     * The gallery name of a file: its own name with the extension set to mp4 or jpg to match the
     * saved mime type. Capture names already tell the pair apart (SRC_IMG_/SRC_VID_ sources,
     * _WM copies), so watermarked does not change the name, and the same file always gets the
     * same name, which is what the reuse query in MediaSaver matches on.
     */
    public static String buildDisplayName(File file, boolean isVideo, boolean watermarked) {
        // Only the last extension is replaced, e.g. clip.tmp.mov becomes clip.tmp.mp4; a name with
        // no dot is kept whole.
        return FilesKt.getNameWithoutExtension(file) + (isVideo ? ".mp4" : ".jpg");
    }
}
