/*
 * Runs one of several small jobs chosen by taskId, each casting target and payload to the types
 * its case needs. The jobs report camera errors, finish camera-provider setup, deliver file
 * results or location fixes to callbacks, forward bridge messages to platform views, tear down a
 * camera runtime, release sources, react to video-source state changes, move work items between
 * queue sets, and change or release an audio source. Instances are posted elsewhere, for example
 * to the plugin's main handler, so run() does its work later on whatever thread runs it. A taskId
 * without a case does nothing.
 */
package app.camera2;

import android.net.Uri;
import android.util.Log;

import app.codec.AudioRecordConfig;
import audio.AudioState;
import app.codec.AudioStreamWrapper;
import audio.AudioTask;

import kotlin.Lazy;

import callback.CompleterFuture;

import callbacks.FileCallback;

import kotlin.collections.CollectionsKt;

import com.elmenix.watchdog.map.MapPlatformView;

import imaging.CameraRuntime;
import core.Releasable;
import core.SerialExecutor;

import app.camera.CameraDispatcher;

import errors.Errors;

import app.channels.EventSink;

import async.ListenableFuture;

import holder.ComponentHolder;
import holder.StatsHolder;
import holder.StreamHolder;

import lifecycle.Closer;

import app.webview.PanoPlatformView;

import pipe.HintsState;
import pipe.PresenceSource;

import pipeline.PipeRuntime;

import provider.CameraProvider;

import tasks.TaskHandle;

import androidx.camera.core.Logger;

import video.PendingTask;
import recorder.PendingRecord;
import video.SourceState;
import recorder.RecorderContext;

import work.WorkItem;
import work.WorkQueue;
import work.WorkState;
import work.WorkTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CameraTaskRunner implements Runnable {
    /**
     * taskId selects the case in run(). target and payload are cast there, so a wrong pairing
     * throws ClassCastException only when run() executes, not when the runner is built.
     */
    public final int taskId;
    public final Object target;
    public final Object payload;

    public CameraTaskRunner(int taskId, Object target, Object payload) {
        this.taskId = taskId;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0: {
                CameraController cameraController = (CameraController) target;
                Throwable throwable = (Throwable) payload;
                // Errors that arrive after the controller is released are dropped. A null message
                // is replaced by a fixed fallback text.
                if (!cameraController.released) {
                    CameraDispatcher dispatcher = cameraController.eventSink;
                    String message = throwable.getMessage();
                    dispatcher.sendErrorEvent(
                            "overlay_failed", message == null ? "水印渲染失败" : message);
                }
                return;
            }
            case 1: {
                CameraController cameraController = (CameraController) target;
                ListenableFuture providerFuture = (ListenableFuture) payload;
                if (!cameraController.released) {
                    try {
                        // get() waits for the future. A failed or interrupted get lands in the
                        // catch, which sends a provider_failed event instead of binding.
                        Object provider = providerFuture.get();
                        cameraController.cameraProvider = (CameraProvider) provider;
                        // The provider field is assigned before scheduleBind is called.
                        cameraController.scheduleBind(true);
                    } catch (Exception e) {
                        CameraDispatcher dispatcher = cameraController.eventSink;
                        String message = e.getMessage();
                        dispatcher.sendErrorEvent(
                                "provider_failed", message == null ? "相机初始化失败" : message);
                    }
                }
                return;
            }
            case 2: {
                FileCallback callback = (FileCallback) target;
                Iterable items = (Iterable) payload;
                // Presizes to the collection size when it is known, otherwise to 10. For example,
                // a 3-element list gives capacity 3.
                ArrayList paths = new ArrayList<>(items instanceof Collection ? ((Collection) items).size() : 10);
                Iterator iterator = items.iterator();
                while (iterator.hasNext()) {
                    File file = (File) iterator.next();
                    paths.add(file.getAbsolutePath());
                }
                // The callback receives absolute paths in the iteration order of items.
                callback.success(paths);
                return;
            }
            case 3: {
                FileCallback callback = (FileCallback) target;
                Uri uri = (Uri) payload;
                callback.success(uri.toString());
                return;
            }
            case 4: {
                FileCallback callback = (FileCallback) target;
                SavedPair savedPair = (SavedPair) payload;
                // Sends a two-element list with the watermarked path first and the source path
                // second.
                callback.success(CollectionsKt.listOf(new String[]{savedPair.watermarked.toString(), savedPair.source.toString()}));
                return;
            }
            case 5: {
                EventSink eventSink = (EventSink) target;
                Fix placeInfo = (Fix) payload;
                eventSink.success(placeInfo.toMap());
                return;
            }
            case 6: {
                PanoPlatformView panoPlatformView = (PanoPlatformView) target;
                String message = (String) payload;
                // Messages for a disposed view are dropped. Any Throwable from invokeMethod is
                // swallowed, so a broken channel cannot throw out of run(). The null result
                // argument means no reply is handled.
                if (!panoPlatformView.disposed) {
                    try {
                        panoPlatformView.channel.invokeMethod("onBridgeMessage", message, null);
                    } catch (Throwable t) {
                        // Ignore
                    }
                }
                return;
            }
            case 8: {
                MapPlatformView mapPlatformView = (MapPlatformView) target;
                String message = (String) payload;
                // Same guard and swallowing as case 6, applied to the map view's channel.
                if (!mapPlatformView.disposed) {
                    try {
                        mapPlatformView.channel.invokeMethod("onBridgeMessage", message, null);
                    } catch (Throwable t) {
                        // Ignore
                    }
                }
                return;
            }
            case 10: {
                CameraRuntime session = (CameraRuntime) target;
                CompleterFuture completer = (CompleterFuture) payload;
                ComponentHolder captureState = session.components;
                // getAndSet(true) lets only the first run tear down the components. A repeat run
                // skips this block but still shuts down the executor and completes the future.
                if (!((AtomicBoolean) captureState.closed).getAndSet(true)) {
                    HintsState hintsState = (HintsState) captureState.hints;
                    hintsState.getClass();
                    hintsState.active = false;
                    // Hints are cleared under their lock, so readers holding that lock never see a
                    // partly cleared state.
                    synchronized (hintsState.lock) {
                        hintsState.current = null;
                        hintsState.count = 0;
                        hintsState.entries.clear();
                    }
                    PresenceSource presenceDetector = (PresenceSource) captureState.presence;
                    presenceDetector.getClass();
                    Log.i("PipePresenceSrc", "Stopping camera ID flow collection.");
                    // compareAndSet stops the collection job only if it is still collecting, so
                    // the job is cancelled at most once.
                    if (presenceDetector.collecting.compareAndSet(true, false)) {
                        TaskHandle job = presenceDetector.job;
                        if (job != null) {
                            job.cancel(null);
                        }
                        presenceDetector.job = null;
                    }
                    // Only a pipe that was already created is closed. Checking isInitialized
                    // avoids building the lazy pipe just to shut it down.
                    if (((Lazy) captureState.lazyPipe).isInitialized()) {
                        PipeRuntime pipe = (PipeRuntime) ((Lazy) captureState.lazyPipe).getValue();
                        synchronized (pipe.lock) {
                            // A second shutdown throws. The closed flag above keeps this case from
                            // reaching here twice for the same components.
                            if (pipe.shutDown) throw new IllegalStateException("Check failed.");
                            ((Closer) pipe.graph.closerProvider.get()).close();
                            pipe.shutDown = true;
                        }
                    }
                }
                // Executor shutdown and the thread quit happen only when a handler thread exists.
                // The lock stops two callers from both calling shutdown on the delegate.
                if (session.handlerThread != null) {
                    Executor executor = session.executor;
                    if (executor instanceof SerialExecutor) {
                        SerialExecutor serialExecutor = (SerialExecutor) executor;
                        synchronized (serialExecutor.lock) {
                            if (!serialExecutor.delegate.isShutdown()) {
                                serialExecutor.delegate.shutdown();
                            }
                        }
                    }
                    session.handlerThread.quit();
                }
                // Completes with null once the teardown steps have run. An exception thrown
                // earlier leaves the completer unset.
                completer.set(null);
                return;
            }
            case 11: {
                Releasable source1 = (Releasable) target;
                Releasable source2 = (Releasable) payload;
                // The first source must be non-null. The second is optional and is released after
                // the first.
                source1.release();
                if (source2 != null) {
                    source2.release();
                }
                return;
            }
            case 15: {
                RecorderContext currentState = (RecorderContext) target;
                SourceState newState = (SourceState) payload;
                // The new state is stored before the comparison, so a repeat of the same state
                // only logs.
                SourceState oldState = currentState.sourceState;
                currentState.sourceState = newState;
                if (oldState != newState) {
                    Logger.d("Recorder", "Video source has transitioned to state: " + newState);
                    if (newState == SourceState.INACTIVE) {
                        // With an active recording, stop is marked pending and stopRecording is
                        // called with the fixed value 4, but only if a pending record exists.
                        if (currentState.activeRecording != null) {
                            currentState.stopPending = true;
                            PendingRecord audioState = currentState.recording;
                            if (audioState != null) {
                                currentState.stopRecording(audioState, 4, null);
                            }
                        } else {
                            // With no active recording, a pending stats task is cancelled once and
                            // cleared, and then the source is reset. cancel(false) lets a task
                            // that is already running finish.
                            PendingTask reporter = currentState.pendingStats;
                            if (reporter != null) {
                                if (!reporter.cancelled) {
                                    reporter.cancelled = true;
                                    Future<?> previousStat = reporter.future;
                                    if (previousStat != null) {
                                        previousStat.cancel(false);
                                        reporter.future = null;
                                    }
                                }
                                currentState.pendingStats = null;
                            }
                            currentState.resetSource(false);
                        }
                    } else if (newState == SourceState.ACTIVE_NON_STREAMING) {
                        Future<?> sourceNonStreamingTimeout = currentState.nonStreamingTimeout;
                        // Stats are published only when the timeout was still pending and this
                        // call cancelled it. If it had already fired or been cancelled, nothing is
                        // published.
                        if (sourceNonStreamingTimeout != null && sourceNonStreamingTimeout.cancel(false)) {
                            StatsHolder recordingStatsState = currentState.stats;
                            if (recordingStatsState != null) {
                                RecorderContext.publishStats(recordingStatsState);
                            }
                        }
                    }
                } else {
                    Logger.d("Recorder", "Video source transitions to the same state: " + newState);
                }
                return;
            }
            case 16: {
                Executor executor = (Executor) target;
                Runnable command = (Runnable) payload;
                // Submitting command is deferred until this runner itself runs, for example after
                // it is posted to another thread.
                executor.execute(command);
                return;
            }
            case 20: {
                WorkItem workItem = (WorkItem) target;
                WorkState workState = (WorkState) payload;
                Objects.requireNonNull(workItem);
                // onStart runs before the state is assigned. onChange then runs with the new state
                // already in place.
                workState.onStart.run();
                workItem.state = workState;
                workItem.onChange.run();
                return;
            }
            case 21: {
                WorkQueue workQueue = (WorkQueue) target;
                WorkItem workItem = (WorkItem) payload;
                synchronized (workQueue) {
                    // The snapshot is taken before workItem is added, so the loop re-dispatches
                    // the items that were active before this call. The whole block holds the
                    // queue's monitor.
                    HashSet set = new HashSet<>(workQueue.active);
                    workQueue.waiting.remove(workItem);
                    workQueue.active.add(workItem);
                    WorkState state = workItem.state;
                    CameraDispatcher owner;
                    // The byKey entry is dropped when the item has no state, its state has no
                    // owner, or the owner's task is not running. A running owner keeps its key
                    // registered.
                    if (state == null || (owner = state.owner) == null || !((WorkTask) owner.target).isRunning()) {
                        WorkState current = workItem.state;
                        Integer key = null;
                        if ((current != null ? current.key() : null) != null) {
                            HashMap byKey = workQueue.byKey;
                            WorkState latest = workItem.state;
                            byKey.remove(latest != null ? latest.key() : key);
                        }
                    }
                    workQueue.dispatch(workItem);
                    for (WorkItem other : (HashSet<WorkItem>) set) {
                        workQueue.dispatch(other);
                    }
                }
                return;
            }
            case 22: {
                AudioRecordConfig audioSourceConfig = (AudioRecordConfig) target;
                StreamHolder audioStream = (StreamHolder) payload;
                // Ordinals 0 and 1 allow a stream change, and ordinal 2 reports an error. Any
                // other ordinal is ignored. Passing the stream that is already set does nothing.
                int ordinal = audioSourceConfig.state.ordinal();
                if (ordinal != 0 && ordinal != 1) {
                    if (ordinal == 2) {
                        Errors.report("AudioSource is released");
                    }
                } else if (audioSourceConfig.stream != audioStream) {
                    audioSourceConfig.setStream(audioStream);
                }
                return;
            }
            case 23: {
                AudioRecordConfig audioSourceConfig = (AudioRecordConfig) target;
                CompleterFuture completer = (CompleterFuture) payload;
                try {
                    int state = audioSourceConfig.state.ordinal();
                    // Only ordinals 0 and 1 release anything. Every other state still completes
                    // with null. Any Throwable goes to the completer instead of escaping run().
                    switch (state) {
                        case 0:
                        case 1: {
                            audioSourceConfig.setStream(null);
                            audioSourceConfig.gate.closed.getAndSet(true);
                            AudioStreamWrapper wrapper = audioSourceConfig.streamWrapper;
                            // released.getAndSet ensures the wrapper's task 3 is queued at most
                            // once, even if release runs twice.
                            if (!wrapper.released.getAndSet(true)) {
                                wrapper.executor.execute(new AudioTask(wrapper, 3));
                            }
                            audioSourceConfig.releaseInternal();
                            audioSourceConfig.setState(AudioState.RELEASED);
                            break;
                        }
                    }
                    completer.set(null);
                } catch (Throwable t) {
                    completer.setException(t);
                }
                return;
            }
        }
    }
}
