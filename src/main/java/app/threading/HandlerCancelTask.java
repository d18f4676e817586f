/*
 * Cancellation handle that removes a still-queued task from the dispatcher's handler; once the
 * task has run, cancel does nothing.
 */
package app.threading;

import coroutine.PhotoInfo;
import coroutine.ScheduledTask;

public final class HandlerCancelTask implements PhotoInfo {
    public final LooperDispatcher dispatcher;
    public final ScheduledTask task;

    public HandlerCancelTask(LooperDispatcher dispatcher, ScheduledTask task) {
        this.dispatcher = dispatcher;
        this.task = task;
    }

    @Override
    public final void cancel() {
        dispatcher.handler.removeCallbacks(task);
    }
}
