/*
 * Hands a file's absolute path to a FileCallback's success method, usually posted to another
 * thread as a Runnable.
 */
package app.camera2;

import callbacks.FileCallback;

import java.io.File;

public final class PathCallbackTask
implements Runnable {
    public final int kind;
    public final FileCallback callback;
    public final File file;

    public PathCallbackTask(FileCallback callback, File file, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.file = file;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                File file = this.file;
                String path = file == null ? null : file.getAbsolutePath();
                this.callback.success(path);
                return;
            }
            case 0: 
        }
        // Kind 0 calls getAbsolutePath() with no null check, so it needs a non-null file. Every
        // other kind passes null when the file is null.
        this.callback.success(this.file.getAbsolutePath());
    }
}
