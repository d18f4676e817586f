/*
 * Keeps a restored state Bundle that callers draw from key by key, along with open and restored
 * flags and a file descriptor that close() releases.
 */
package app.camera2;

import app.audio.AudioSource;

import android.os.Bundle;
import android.system.ErrnoException;
import android.system.Os;
import android.util.Log;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.IOException;

/**
 * The two Object fields are cast to different types by close and by consumeRestoredStateForKey,
 * so each caller must set them to match.
 */
public final class RestoredStateHolder {
    public Object fileDescriptor;
    public Object restoredState;
    public boolean isOpen;
    public boolean isRestored;

    /**
     * Closes the state object first and the descriptor second; the flags change only if both
     * succeed, while an IOException or ErrnoException is logged and leaves isRestored and isOpen
     * as they were.
     */
    public void close() {
        try {
            ((Closeable) this.restoredState).close();
            final FileDescriptor fileDescriptor = (FileDescriptor) this.fileDescriptor;
            if (fileDescriptor != null) {
                Os.close(fileDescriptor);
            }
            this.isRestored = true;
            this.isOpen = false;
        }
        catch (IOException | ErrnoException ex) {
            Log.e("RestoredStateHolder", "close failed", ex);
        }
    }

    /**
     * Each key is handed out once: its entry is removed after reading, so a second call returns
     * null, and taking the last key sets restoredState to null. Before isRestored is set, the call
     * goes to AudioSource.fail and returns null.
     */
    public Bundle consumeRestoredStateForKey(final String key) {
        if (!this.isRestored) {
            AudioSource.fail("You can consumeRestoredStateForKey only after super.onCreate of corresponding component");
            return null;
        }
        final Bundle restored = (Bundle) this.restoredState;
        if (restored != null) {
            final Bundle bundle = restored.getBundle(key);
            final Bundle current = (Bundle) this.restoredState;
            if (current != null) {
                current.remove(key);
            }
            final Bundle remaining = (Bundle) this.restoredState;
            if (remaining != null && remaining.isEmpty()) {
                this.restoredState = null;
            }
            return bundle;
        }
        return null;
    }
}
