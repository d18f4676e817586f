// Stand-in for CameraX's SurfaceProcessor (the library can't be had here): an effect's processor, handed each frame the camera produces.
package usecase;

import async.ListenableFuture;

import rendering.CanvasFrame;

public interface CameraFuture {
    /** Processes one frame; the future completes with TRUE when the frame was drawn, or fails with the processor's error. */
    ListenableFuture processFrame(CanvasFrame frame);
}
