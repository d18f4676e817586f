// Stand-in for a CameraX internal: audio source (the library can't be had here); only what an unused branch of CameraTaskRunner references.
package app.codec;

import java.util.concurrent.atomic.AtomicBoolean;

public class AudioGate {
    public final AtomicBoolean closed = new AtomicBoolean();
}
