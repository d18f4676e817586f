// Stand-in for CameraX's CameraControl implementation (the library can't be had here): keeps the torch state.
package config;

import async.ListenableFuture;

public final class CameraControlImpl implements CameraControl {

    public volatile boolean torchEnabled;

    /** Turns the torch on or off; the future is already complete. */
    public ListenableFuture enableTorch(boolean on) {
        torchEnabled = on;
        return ListenableFuture.immediate(null);
    }
}
