/*
 * processFrame is the gate between frames and the overlay. Under the TaskState lock it checks that
 * the binding is still current, forwards the frame and records the resulting future in
 * state.tasks. The future's listener later removes that future under the same lock, so the
 * check-and-add and the removal never interleave.
 */
package app.camera2;

import async.ListenableFuture;

import rendering.CanvasFrame;

import usecase.CameraFuture;

/**
 * The watermark effect's processor: passes each preview frame to the overlay's processor and
 * keeps the draw in the state's tasks until it finishes, so the release can wait for it. Frames
 * after the release, or for a binding that has been replaced, are not drawn.
 */
public final class Delegate implements CameraFuture {

    public final TaskState state;
    public final CameraController controller;
    public final CameraFuture processor;
    /** The binding this delegate belongs to. */
    public final int sessionId;

    public Delegate(TaskState state, CameraController controller, CameraFuture processor) {
        this.state = state;
        this.controller = controller;
        this.processor = processor;
        // Captured once here; if controller.sessionId differs later, this delegate refuses frames.
        this.sessionId = controller.sessionId;
    }

    /**
     * Only for TaskRunnable kind 3, a CameraX branch that nothing runs, which hands a Delegate
     * (kind 7) to a future as its callback; no field is set.
     */
    public Delegate(int kind, Object owner, Object session) {
        this.state = null;
        this.controller = null;
        this.processor = null;
        this.sessionId = kind;
    }

    @Override
    public final ListenableFuture processFrame(CanvasFrame frame) {
        synchronized (state) {
            if (state.closing || controller.released || controller.sessionId != sessionId) {
                // A refused frame completes at once with FALSE, so the caller never waits on it.
                return ListenableFuture.immediate(Boolean.FALSE);
            }
            ListenableFuture drawn = processor.processFrame(frame);
            state.tasks.add(drawn);
            drawn.addListener(() -> {
                synchronized (state) {
                    state.tasks.remove(drawn);
                }
            }, Runnable::run);
            return drawn;
        }
    }
}
