/*
 * Adapts Kotlin one-argument callbacks to the plugin's delivery targets. Progress values and
 * location fixes are posted to the main handler. Completion signals (a Throwable, or null for
 * success) are forwarded to a task, a future or a batch of tasks. Cases 4 and 5 map a
 * CancellationException to cancellation, while case 8 fails every task on any Throwable. An
 * unknown kind throws IllegalStateException.
 */
package app.camera2;

import kotlin.Unit;

import callback.CompleterFuture;

import app.channels.EventSink;

import kotlin.jvm.functions.Function1;

import graph.RequestQueue;

import tasks.AsyncValue;
import tasks.CompletableTask;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;

/**
 * A Function whose invoke behaviour depends on kind. target and argument are fixed at
 * construction, and value is the value passed to invoke.
 */
public final class ResultCallbackFunction implements Function1 {
    public final int kind;
    public final Object target;
    public final Object argument;

    public ResultCallbackFunction(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object invoke(Object value) {
        switch (kind) {
            case 0: {
                WatchdogPlugin plugin = (WatchdogPlugin) target;
                String taskId = (String) argument;
                double progress = (Double) value;
                // The progress value is unboxed here, so a null value throws. The update is
                // posted to the main handler.
                plugin.mainHandler.post(new WatermarkProgressTask(plugin, taskId, progress));
                return Unit.INSTANCE;
            }
            case 1: {
                WatchdogPlugin watchdogPlugin = (WatchdogPlugin) target;
                EventSink eventSink = (EventSink) argument;
                Fix placeInfo = (Fix) value;
                Objects.requireNonNull(placeInfo);
                // The fix reaches the event sink on the main thread through CameraTaskRunner case
                // 5, which sends fix.toMap().
                watchdogPlugin.mainHandler.post(new CameraTaskRunner(5, eventSink, placeInfo));
                return Unit.INSTANCE;
            }
            case 4: {
                AsyncValue deferred = (AsyncValue) target;
                CompletableTask task = (CompletableTask) argument;
                Throwable th = (Throwable) value;
                Objects.requireNonNull(deferred);
                Objects.requireNonNull(task);
                if (th != null) {
                    if (th instanceof CancellationException) {
                        task.cancel((CancellationException) th);
                    } else {
                        task.fail(th);
                    }
                } else {
                    // On success the result is read from deferred through completedValue() and
                    // passed to the task.
                    task.complete(deferred.completedValue());
                }
                return Unit.INSTANCE;
            }
            case 5: {
                CompleterFuture completerFuture = (CompleterFuture) target;
                AsyncValue deferred = (AsyncValue) argument;
                Throwable th = (Throwable) value;
                if (th != null) {
                    if (th instanceof CancellationException) {
                        completerFuture.setCancelled();
                    } else {
                        completerFuture.setException(th);
                    }
                } else {
                    // The future is settled exactly like the task in case 4: cancelled, failed, or
                    // set to the deferred's value.
                    completerFuture.set(deferred.completedValue());
                }
                return Unit.INSTANCE;
            }
            case 8: {
                List list = (List) target;
                RequestQueue queue = (RequestQueue) argument;
                Throwable th = (Throwable) value;
                if (th != null) {
                    // Every task in the batch gets the same outcome: all fail with th, or all
                    // complete with Unit.
                    for (Object task : list) {
                        ((CompletableTask) task).fail(th);
                    }
                } else {
                    for (Object task : list) {
                        ((CompletableTask) task).complete(Unit.INSTANCE);
                    }
                }

                // The tasks are settled before the lock is taken. Then the whole batch is removed
                // from pending, and returning inside synchronized still releases the lock.
                Object lock = queue.lock;
                synchronized (lock) {
                    queue.pending.removeAll(list);
                    return Unit.INSTANCE;
                }
            }
            default: {
                throw new IllegalStateException();
            }
        }
    }
}
