// Stand-in for emoji2's EmojiCompat (the library can't be had here); only what an unused branch of CameraDispatcher references.
package emoji;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class EmojiRegistry {
    private static final EmojiRegistry INSTANCE = new EmojiRegistry();
    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    public final Set<Object> initCallbacks = new HashSet<>();

    public static EmojiRegistry get() {
        return INSTANCE;
    }

    public int loadState() {
        return 0;
    }
}
