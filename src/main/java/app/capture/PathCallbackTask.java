/*
 * Delivers a file's absolute path to a FileCallback as a success result. Mode 0 requires a
 * non-null file, while any other mode sends null when the file is null.
 */
package app.capture;

import callbacks.FileCallback;

import java.io.File;

public final class PathCallbackTask implements Runnable {
    public final int mode;
    public final FileCallback callback;
    public final File file;

    public PathCallbackTask(FileCallback callback, File file, int i) {
        this.mode = i;
        this.callback = callback;
        this.file = file;
    }

    public final void run() {
        switch (mode) {
            case 0:
                // A null file here throws NullPointerException before the callback is called.
                Object absolutePath = this.file.getAbsolutePath();
                this.callback.success(absolutePath);
                return;
            default:
                File file = this.file;
                this.callback.success(file != null ? (Object) file.getAbsolutePath() : null);
                return;
        }
    }
}
