// Stand-in for a CameraX internal: audio stream (the library can't be had here); only what an unused branch of CameraTaskRunner references.
package app.codec;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioStreamWrapper {
    public final AtomicBoolean released = new AtomicBoolean();
    public Executor executor;
}
