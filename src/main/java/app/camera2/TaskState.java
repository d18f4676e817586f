/*
 * Plain data with no logic. tasks stays null until assigned, and the two flags are volatile so
 * they can be read without the lock that guards tasks.
 */
package app.camera2;

import android.os.HandlerThread;

import async.ListenableFuture;

import java.util.ArrayList;

/**
 * One binding's overlay thread and the frames still being drawn on it. bindUseCases makes it and
 * sets it active; the release (PipelineTask kind 0) marks it closing and stops the thread once no
 * frame is left. tasks is guarded by this object's lock.
 */
public final class TaskState {
    public HandlerThread thread;
    /** The draws handed to the overlay and not finished yet. */
    public ArrayList<ListenableFuture> tasks;
    /** Set by the bind once the thread and the overlay are in use. */
    public volatile boolean active;
    /** Set by the release; frames that come after it are not drawn. */
    public volatile boolean closing;
}
