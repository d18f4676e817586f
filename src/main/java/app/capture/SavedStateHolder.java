/*
 * Holds one savedState object used in two ways. close() treats it as a Closeable and also closes
 * the optional file descriptor. consumeRestoredState treats it as a Bundle and hands out one
 * nested Bundle per key. consumeRestoredState returns data only after isRestored has been set.
 */
package app.capture;

import android.os.Bundle;
import android.system.ErrnoException;
import android.system.Os;

import app.audio.AudioSource;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.IOException;

public final class SavedStateHolder {
    // Also holds the closeable released by close()
    public Object descriptor;
    public Object savedState;
    public boolean isOpen;
    public boolean isRestored;

    /**
     * The two flags change only after both closes succeed. If either throws, the exception goes to
     * the same handler and isRestored and isOpen keep their old values.
     */
    public final void close() {
        Exception e;
        try {
            try {
                ((Closeable) this.savedState).close();
                Object obj = this.descriptor;
                if (obj != null) {
                    Os.close((FileDescriptor) obj);
                }
                this.isRestored = true;
                this.isOpen = false;
            } catch (IOException closeFailure) {
                e = closeFailure;
                com.it_nomads.fluttersecurestorage.ciphers.b_2.l(e);
            }
        } catch (ErrnoException errnoFailure) {
            e = errnoFailure;
            com.it_nomads.fluttersecurestorage.ciphers.b_2.l(e);
        }
    }

    /**
     * When isRestored is false, AudioSource.fail is called with the message and null is returned.
     */
    public final Bundle consumeRestoredState(String key) {
        if (!this.isRestored) {
            AudioSource.fail("You can consumeRestoredStateForKey only after super.onCreate of corresponding component");
            return null;
        }
        Bundle bundle = (Bundle) this.savedState;
        if (bundle == null) {
            return null;
        }
        // Bundle.getBundle returns null when the key is absent. The key is still removed, which
        // has no effect then.
        Bundle keyBundle = bundle.getBundle(key);
        Bundle current = (Bundle) this.savedState;
        if (current != null) {
            current.remove(key);
        }
        Bundle remaining = (Bundle) this.savedState;
        // Each key can be consumed once. For example, a state with keys a and b returns a's Bundle
        // and keeps only b. Consuming b next empties it, savedState becomes null, and later calls
        // return null.
        if (remaining != null && remaining.isEmpty()) {
            this.savedState = null;
        }
        return keyBundle;
    }
}
