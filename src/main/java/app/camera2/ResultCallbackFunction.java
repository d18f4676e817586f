package app.camera2;

import base.Result;
import base.Unit;

import callback.CompleterFuture;

import channel.FileCallback;

import checks.Requirements;

import core.UseCaseItem;

import events.EventSink;

import functions.Function;

import graph.GraphSession;
import graph.RequestQueue;

import handlers.HandlerScheduler;

import impl.CameraDescriptor;
import impl.ConfigResult;

import session.SessionEntry;
import session.SessionHolder;

import share.ShareState;

import tasks.AsyncValue;
import tasks.CompletableTask;
import tasks.TaskHandle;

import tuples.ConfigPair;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;

/**
 * A Function whose invoke behaviour depends on kind. target and argument are fixed at
 * construction, and second is the value passed to invoke.
 */
public final class ResultCallbackFunction implements Function {
    public final int kind;
    public final Object target;
    public final Object argument;

    public ResultCallbackFunction(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object invoke(Object second) {
        switch (kind) {
            case 0: {
                WatchdogPlugin plugin = (WatchdogPlugin) target;
                String str = (String) argument;
                double doubleValue = (Double) second;
                // The progress value is unboxed here, so a null second throws. The update is
                // posted to the main handler.
                plugin.mainHandler.post(new WatermarkProgressTask(plugin, str, doubleValue));
                return Unit.INSTANCE;
            }
            case 1: {
                WatchdogPlugin watchdogPlugin = (WatchdogPlugin) target;
                EventSink eventSink = (EventSink) argument;
                PlaceInfo placeInfo = (PlaceInfo) second;
                Objects.requireNonNull(placeInfo);
                // Runner id 5 makes the event sink receive the place map on the main handler's
                // thread.
                watchdogPlugin.mainHandler.post(new CameraTaskRunner(5, eventSink, placeInfo));
                return Unit.INSTANCE;
            }
            case 2: {
                HandlerScheduler scheduler = (HandlerScheduler) target;
                CameraTaskRunner cameraTaskRunner = (CameraTaskRunner) argument;
                // This removes only this runner instance from the handler's queue.
                scheduler.handler.removeCallbacks(cameraTaskRunner);
                return Unit.INSTANCE;
            }
            case 3: {
                CameraSession session = (CameraSession) target;
                FileCallback outer = (FileCallback) argument;
                Object obj = ((Result) second).value;
                Throwable error = Result.exceptionOf(obj);
                // A success returns without touching the share state. Only a failure marks it
                // done, clears pending and reports "Share failed".
                if (error == null) {
                    return Unit.INSTANCE;
                }

                ShareState shareState = (ShareState) session.owner;
                shareState.done.set(true);
                shareState.pending = null;
                FileCallback fileCallback = outer;
                fileCallback.error("Share failed", error.getMessage(), error);
                return Unit.INSTANCE;
            }
            case 4: {
                AsyncValue deferred = (AsyncValue) target;
                CompletableTask task = (CompletableTask) argument;
                Throwable th = (Throwable) second;
                Objects.requireNonNull(deferred);
                Objects.requireNonNull(task);
                if (th != null) {
                    // A cancellation becomes cancel, and any other throwable becomes fail. A null
                    // throwable means success, and the value is read from the deferred.
                    if (th instanceof CancellationException) {
                        task.cancel((CancellationException) th);
                    } else {
                        task.fail(th);
                    }
                } else {
                    task.complete(deferred.completedValue());
                }
                return Unit.INSTANCE;
            }
            case 5: {
                CompleterFuture completerFuture = (CompleterFuture) target;
                AsyncValue deferred = (AsyncValue) argument;
                Throwable th = (Throwable) second;
                if (th != null) {
                    // This uses the same mapping as above, applied to the completer future.
                    if (th instanceof CancellationException) {
                        completerFuture.setCancelled();
                    } else {
                        completerFuture.setException(th);
                    }
                } else {
                    completerFuture.set(deferred.completedValue());
                }
                return Unit.INSTANCE;
            }
            case 6: {
                SessionHolder holder = (SessionHolder) target;
                SessionEntry entry = (SessionEntry) argument;
                holder.registry.unregister(entry);
                return Unit.INSTANCE;
            }
            case 7: {
                HashMap hashMap = (HashMap) target;
                CameraDescriptor first = (CameraDescriptor) argument;
                UseCaseItem path = (UseCaseItem) second;
                Objects.requireNonNull(path);
                ConfigPair pair = (ConfigPair) hashMap.get(path);
                // A use case with no entry in the map is a requirement failure, and mergeConfig is
                // not called.
                if (pair == null) {
                    Requirements.fail("Required value was null.");
                    return null;
                }

                ConfigResult result = path.mergeConfig(first, pair.first, pair.second);
                Objects.requireNonNull(result);
                return result;
            }
            case 8: {
                List list = (List) target;
                RequestQueue queue = (RequestQueue) argument;
                Throwable th = (Throwable) second;
                // Every task in the list gets the same outcome. The list leaves the pending queue
                // only afterwards, under the queue lock.
                if (th != null) {
                    for (Object obj2 : list) {
                        ((CompletableTask) obj2).fail(th);
                    }
                } else {
                    for (Object obj3 : list) {
                        ((CompletableTask) obj3).complete(Unit.INSTANCE);
                    }
                }

                Object lock = queue.lock;
                synchronized (lock) {
                    queue.pending.removeAll(list);
                    return Unit.INSTANCE;
                }
            }
            default: {
                GraphSession graphSession = (GraphSession) target;
                TaskHandle job = (TaskHandle) argument;
                Object lock = graphSession.lock;
                // The job is removed under the session lock that guards activeJobs.
                synchronized (lock) {
                    graphSession.activeJobs.remove(job);
                    return Unit.INSTANCE;
                }
            }
        }
    }
}
