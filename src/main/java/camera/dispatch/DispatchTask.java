/*
 * Packs an integer selector and two untyped arguments into one Runnable, so that many small
 * camera, scanner and codec callbacks can be posted to executors through a single class. run()
 * switches on id, casts first and second to the types that branch expects, and performs one
 * action. That action may answer a platform channel result, remove a listener or registry entry,
 * forward a value to a callback, or release session state. Some branches chain further work: id 22
 * posts a new DispatchTask with id 23 to the codec's callback executor, and id 16 posts a
 * TimeoutRunnable. The task keeps no state of its own beyond the three fields, and several
 * branches guard the objects they touch with those objects' own locks.
 */
package camera.dispatch;

import app.capture.PendingPhoto;
import app.capture.ResultDispatcher;
import app.capture.TimeoutRunnable;

import android.media.MediaCodec;
import android.media.MediaFormat;

import androidx.lifecycle.a0_2;
import androidx.lifecycle.Observer;

import core.CameraEvent;
import core.CaptureRequest2;
import core.RegistryKey;

import resource.ResourceHandle;

import support.AppLog;
import support.ThreadGuard;

import camera.CameraGroup;
import camera.CameraUseCase;
import camera.DeferrableSurface;
import camera.FutureHandler;
import camera.ImageResult;
import camera.LifecycleObserverEntry;
import camera.LifecycleRegistrar;
import camera.ResultCallback;
import camera.SurfaceBinding;

import scanner.BarcodeScannerHandler;
import scanner.CameraEventSink;
import scanner.ScannerEventSink;

import collect.MapOf;

import lang.Pair;
import lang.Result;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import codec.CodecCallbackAdapter;
import codec.CodecCallbackEntry;
import codec.CodecController;
import codec.CodecOutputSink;
import codec.CodecState;
import codec.CallbackRegistry;

import consumer.EventConsumer;

import event.EventPayload;

import output.SavedOutput;

import plugin.MethodChannelResult;

import registry.EntryRegistry;

import session.CameraActivityHost;
import session.VideoSession;

import callback.ValueCallback;

import status.StatusEvent;

import channel.EventSink;
import channel.ResultChannel;

import app.dispatch.TaskDispatcher;

import io.flutter.plugin.platform.r_2;

/**
 * Each instance is immutable and performs exactly one action, chosen by id when run() is called;
 * any id without its own case, including negative values or 29 and above, falls to the default
 * branch.
 */
public final class DispatchTask implements Runnable {

    /**
     * Selects the branch in run(); the meaning and expected types of first and second depend
     * entirely on this value.
     */
    public final int id;

    /**
     * Primary argument, usually the object acted on; its required type varies per id and is only
     * checked by the casts in run().
     */
    public final Object first;

    /**
     * Secondary argument, usually the value or listener passed to the primary object; branch 10
     * forwards it uncast.
     */
    public final Object second;

    /**
     * Nothing is validated here; a first or second of the wrong type for the given id only fails
     * later as a ClassCastException inside run().
     */
    public DispatchTask(int id, Object first, Object second) {
        this.id = id;
        this.first = first;
        this.second = second;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Declared outside the switch because branch 22 assigns it inside a synchronized block and
        // uses it after the block ends.
        Executor callbackExecutor;
        switch (this.id) {
            case 0:
                PhotoRequest photoRequest = (PhotoRequest) this.first;
                SavedOutput callback = (SavedOutput) this.second;
                PendingPhoto pendingPhoto = photoRequest.pendingPhoto;
                Objects.requireNonNull(pendingPhoto);
                Objects.requireNonNull(callback);
                ResultDispatcher holder = (ResultDispatcher) pendingPhoto.holder;
                String path = ((File) pendingPhoto.file).getAbsolutePath();
                ResultChannel channel = holder.channel;
                // Asks Result whether the path represents a failure; a null answer means success,
                // so the absolute path string itself becomes the channel reply.
                Throwable part = Result.failureOf(path);
                if (part == null) {
                    channel.success(path);
                    return;
                } else {
                    // The failure's message travels with the fixed code "photo_failed"; no details
                    // object is sent.
                    channel.error("photo_failed", part.getMessage(), null);
                    return;
                }
            case 1:
                SurfaceBinding surfaceBinding = (SurfaceBinding) this.first;
                Set condition = (Set) this.second;
                EntryRegistry entryRegistry = surfaceBinding.registry;
                // Runs a thread check before the registry lock is taken.
                ThreadGuard.check();
                synchronized (entryRegistry.lock) {
                    // Each key in the set may match several registry entries, because matching
                    // compares only the value field and not the key object itself.
                    for (Object key : condition) {
                        Iterable iterable = entryRegistry.entries.keySet();
                        // Matches are collected into a separate list first, because removing from
                        // the map while iterating its own key set would disturb that iteration.
                        ArrayList list = new ArrayList();
                        for (Object candidate : iterable) {
                            if (((RegistryKey) candidate).value.equals(((RegistryKey) key).value)) {
                                list.add(candidate);
                            }
                        }
                        Iterator iterator = list.iterator();
                        while (iterator.hasNext()) {
                            entryRegistry.entries.remove((RegistryKey) iterator.next());
                        }
                    }
                }
                return;
            case 2:
                // Detaches the given observer from the use case's camera state data; no other
                // camera state is touched.
                CameraUseCase cameraUseCase = (CameraUseCase) this.first;
                Observer observer = (Observer) this.second;
                cameraUseCase.getInfo().getStateData().removeObserver(observer);
                return;
            case 3:
                LifecycleRegistrar lifecycleRegistrar = (LifecycleRegistrar) this.first;
                LifecycleObserverEntry lifecycleObserverEntry = (LifecycleObserverEntry) this.second;
                lifecycleRegistrar.getRegistry().detach(lifecycleObserverEntry);
                return;
            case 4:
                CameraGroup cameraGroup = (CameraGroup) this.first;
                CameraUseCase cameraUseCase2 = (CameraUseCase) this.second;
                // Holds the group lock so that the removal and the emptiness check see the same
                // set of use cases.
                synchronized (cameraGroup.lock) {
                    cameraGroup.useCases.remove(cameraUseCase2);
                    if (cameraGroup.useCases.isEmpty()) {
                        // getClass() throws NullPointerException when callback is null, so an
                        // absent callback fails here before set(null) is attempted.
                        cameraGroup.callback.getClass();
                        // When the last use case leaves, the callback receives null, and then both
                        // callback and pending are dropped, leaving the group reset.
                        cameraGroup.callback.set(null);
                        cameraGroup.callback = null;
                        cameraGroup.pending = null;
                    }
                }
                return;
            case 5:
                FutureHandler wrappedFuture = (FutureHandler) this.first;
                ResultCallback callback2 = (ResultCallback) this.second;
                try {
                    // Keeps the checked catch clauses below valid.
                    if (false) {
                        throw (ExecutionException) null;
                    }
                    if (false) {
                        throw (InterruptedException) null;
                    }
                    // The future's value is read directly; any ExecutionException or
                    // InterruptedException is routed to onError instead of propagating.
                    callback2.onValue(wrappedFuture.future.value);
                    return;
                } catch (ExecutionException | InterruptedException e) {
                    callback2.onError(e);
                    return;
                }
            case 6:
                DeferrableSurface surface = (DeferrableSurface) this.first;
                String cause = (String) this.second;
                try {
                    // Blocks this executor thread until the surface's termination future
                    // completes.
                    surface.terminationFuture.get();
                    // On normal termination the shared used-surface count drops by one, for
                    // example from 3 to 2, and is logged together with the unchanged total count.
                    surface.logCounts(DeferrableSurface.usedCount.decrementAndGet(), DeferrableSurface.totalCount.get(), "Surface terminated");
                    return;
                } catch (Exception e) {
                    // The cause string is logged verbatim after the "Stack Trace:" label, so the
                    // caller is expected to pass a stack trace captured earlier.
                    AppLog.error("DeferrableSurface", "Unexpected surface termination for " + surface + "\nStack Trace:\n" + cause);
                    // The surface lock is held while closed and useCount are read, so the values
                    // in the exception message are captured together.
                    synchronized (surface.lock) {
                        Object[] args = new Object[3];
                        args[0] = surface;
                        args[1] = surface.closed;
                        args[2] = Integer.valueOf(surface.useCount);
                        throw new IllegalArgumentException(String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.", args), e);
                    }
                }
            case 7:
                PendingPhoto pendingPhotoWrapper = (PendingPhoto) this.first;
                ResultCallback callback3 = (ResultCallback) this.second;
                // Reads the current value held by the photo's holder; when none is present, the
                // callback is simply not invoked.
                ImageResult result = (ImageResult) ((a0_2) pendingPhotoWrapper.holder).d();
                if (result != null) {
                    callback3.onValue(result.value);
                    return;
                }
                return;
            case 8:
                PendingPhoto pendingPhotoWrapper2 = (PendingPhoto) this.first;
                ValueCallback consumer = (ValueCallback) this.second;
                ImageResult result2 = (ImageResult) ((a0_2) pendingPhotoWrapper2.holder).d();
                // Unlike branch 7, a missing value is reported to the consumer as an
                // IllegalStateException rather than being skipped.
                if (result2 == null) {
                    consumer.fail(new IllegalStateException("Observable has not yet been initialized with a value."));
                    return;
                } else {
                    consumer.complete(result2.value);
                    return;
                }
            case 9:
                // The map entry's key is the callback; only the value field of the result is
                // passed on.
                Map.Entry entry = (Map.Entry) this.first;
                ImageResult result3 = (ImageResult) this.second;
                ((ResultCallback) entry.getKey()).onValue(result3.value);
                return;
            case 10:
                ScannerEventSink bridge = (ScannerEventSink) this.first;
                Object value = this.second;
                EventSink sink = bridge.second;
                // A null sink means no listener is attached, so the event is dropped silently.
                if (sink != null) {
                    sink.success(value);
                    return;
                }
                return;
            case 11:
                ScannerEventSink bridge2 = (ScannerEventSink) this.first;
                String message = (String) this.second;
                EventSink sink2 = bridge2.second;
                if (sink2 != null) {
                    // Errors reuse the code MOBILE_SCANNER_BARCODE_ERROR, which branch 13 also
                    // uses, with no details object.
                    sink2.error("MOBILE_SCANNER_BARCODE_ERROR", message, null);
                    return;
                }
                return;
            case 12:
                BarcodeScannerHandler barcodeHandler = (BarcodeScannerHandler) this.first;
                List list2 = (List) this.second;
                // The pending result is single use: it is answered at most once and is then
                // cleared even when it was already null, so a later delivery finds nothing to
                // answer.
                MethodChannelResult channelResult = barcodeHandler.pendingResult;
                if (channelResult != null) {
                    // Replies with a two-key map, name set to "barcode" and data set to the list.
                    channelResult.success(MapOf.create(new Pair("name", "barcode"), new Pair("data", list2)));
                }
                barcodeHandler.pendingResult = null;
                return;
            case 13:
                BarcodeScannerHandler barcodeHandler2 = (BarcodeScannerHandler) this.first;
                String message2 = (String) this.second;
                MethodChannelResult channelResult2 = barcodeHandler2.pendingResult;
                if (channelResult2 != null) {
                    channelResult2.error("MOBILE_SCANNER_BARCODE_ERROR", message2, null);
                }
                barcodeHandler2.pendingResult = null;
                return;
            case 14:
                MethodChannelResult channelResult3 = (MethodChannelResult) this.first;
                EventPayload event = (EventPayload) this.second;
                // Builds an eight-key reply; width and height are nested under a separate "size"
                // map rather than sent as top-level keys.
                Pair[] pairArray = new Pair[8];
                pairArray[0] = new Pair("textureId", event.textureId);
                pairArray[1] = new Pair("size", MapOf.create(
                        new Pair("width", event.width),
                        new Pair("height", event.height)));
                pairArray[2] = new Pair("naturalDeviceOrientation", event.naturalDeviceOrientation);
                pairArray[3] = new Pair("handlesCropAndRotation", event.handlesCropAndRotation);
                pairArray[4] = new Pair("sensorOrientation", event.sensorOrientation);
                pairArray[5] = new Pair("currentTorchState", event.currentTorchState);
                pairArray[6] = new Pair("numberOfCameras", event.numberOfCameras);
                pairArray[7] = new Pair("cameraDirection", event.cameraDirection);
                channelResult3.success(MapOf.create(pairArray));
                return;
            case 15:
                CodecController controller = (CodecController) this.first;
                CodecCallbackEntry entry2 = (CodecCallbackEntry) this.second;
                // Removes the given callback entry from the controller's list; no lock is taken
                // here.
                controller.callbackEntries.remove(entry2);
                return;
            case 16:
                Executor executor = (Executor) this.first;
                CodecCallbackAdapter adapter = (CodecCallbackAdapter) this.second;
                Objects.requireNonNull(adapter);
                // The adapter is wrapped in a TimeoutRunnable tagged 17 and handed to the
                // executor, so its work runs on that executor's thread and not on this one.
                executor.execute(new TimeoutRunnable(adapter, 17));
                return;
            case 17:
                CodecController controller2 = (CodecController) this.first;
                ValueCallback consumer2 = (ValueCallback) this.second;
                // Unregisters the value callback from the controller; an absent callback leaves
                // the collection as it was.
                controller2.valueCallbacks.remove(consumer2);
                return;
            case 18:
                Map.Entry entry3 = (Map.Entry) this.first;
                StatusEvent evt2 = (StatusEvent) this.second;
                ((ResultCallback) entry3.getKey()).onValue(evt2);
                return;
            case 19:
                CallbackRegistry registry = (CallbackRegistry) this.first;
                ResultCallback callback4 = (ResultCallback) this.second;
                // getClass() on the callback throws NullPointerException if it is null, before the
                // map removal is attempted.
                Map callbacks2 = registry.callbacks;
                callback4.getClass();
                callbacks2.remove(callback4);
                return;
            case 20:
                ((ResultCallback) this.first).onValue((StatusEvent) this.second);
                return;
            case 21:
                CodecCallbackAdapter adapter2 = (CodecCallbackAdapter) this.first;
                MediaCodec.CodecException e2 = (MediaCodec.CodecException) this.second;
                CodecController controller3 = adapter2.controller;
                // Codec errors are ignored when the state's ordinal is 0, 7 or 8, and forwarded to
                // handleError with code 1 for ordinals 1 through 6; any other ordinal goes to the
                // default branch.
                switch (controller3.state.ordinal()) {
                    case 0:
                    case 7:
                    case 8:
                        return;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        controller3.handleError(e2.getMessage(), 1, e2);
                        return;
                    default:
                        r_2.j("Unknown state: ", controller3.state);
                        return;
                }
            case 22:
                CodecCallbackAdapter adapter3 = (CodecCallbackAdapter) this.first;
                MediaFormat format = (MediaFormat) this.second;
                // A format change that arrives after reset is only logged, and the state switch
                // below is skipped.
                if (adapter3.isReset) {
                    AppLog.warn(adapter3.controller.tag, "Receives onOutputFormatChanged after codec is reset.");
                    return;
                }
                CodecController controller4 = adapter3.controller;
                switch (controller4.state.ordinal()) {
                    case 0:
                    case 7:
                    case 8:
                        return;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        CodecOutputSink codecOutputSink;
                        // The sink and executor are read under the controller lock so that both
                        // come from the same controller configuration.
                        synchronized (adapter3.controller.lock) {
                            CodecController controller5 = adapter3.controller;
                            codecOutputSink = controller5.outputSink;
                            callbackExecutor = controller5.callbackExecutor;
                        }
                        try {
                            // Delivery to the output sink is handed off as a new id 23 task on the
                            // controller's callback executor.
                            callbackExecutor.execute(new DispatchTask(23, codecOutputSink, format));
                            return;
                        } catch (RejectedExecutionException e3) {
                            // A rejected post is logged and swallowed, so the format change is
                            // lost without any exception reaching the codec callback thread.
                            AppLog.errorWithCause(adapter3.controller.tag, "Unable to post to the supplied executor.", e3);
                            return;
                        }
                    default:
                        r_2.j("Unknown state: ", adapter3.controller.state);
                        return;
                }
            case 23:
                CodecOutputSink codecOutputSink2 = (CodecOutputSink) this.first;
                MediaFormat mediaFormat = (MediaFormat) this.second;
                // Submits a TaskDispatcher carrying the format, tagged 25, to the output sink.
                codecOutputSink2.submit(new TaskDispatcher(mediaFormat, 25));
                return;
            case 24:
                ((CodecOutputSink) this.first).updateState((CodecState) this.second);
                return;
            case 25:
                MethodChannelResult wrapper = (MethodChannelResult) this.first;
                Object payload = this.second;
                // The reply goes to the wrapped inner result, not to the wrapper itself.
                MethodChannelResult channelResult4 = (MethodChannelResult) wrapper.inner;
                channelResult4.success(payload);
                return;
            case 26:
                TimeoutRunnable timeoutRunnable = (TimeoutRunnable) this.first;
                CountDownLatch latch = (CountDownLatch) this.second;
                try {
                    timeoutRunnable.run();
                    return;
                } finally {
                    latch.countDown();
                }
            case 27:
                ((EventConsumer) this.first).accept((CameraEvent) this.second);
                return;
            case 28:
                CameraEventSink sink3 = (CameraEventSink) this.first;
                CaptureRequest2 request = (CaptureRequest2) this.second;
                ((CameraActivityHost) sink3.host).captureRequests.offer(request);
                return;
            default:
                VideoSession videoSession = (VideoSession) this.first;
                CaptureRequest2 request2 = (CaptureRequest2) this.second;
                // The session's request is cleared only when it is the very same object being
                // finished, so a newer request that has already replaced it is kept.
                CaptureRequest2 current = videoSession.request;
                if (current != null && current == request2) {
                    videoSession.request = null;
                    videoSession.requestCallback = null;
                }
                // The resource handle is released and then cleared whether or not the request
                // matched, so this also ends any session resource left open.
                ResourceHandle resourceHandle = videoSession.resourceHandle;
                if (resourceHandle != null) {
                    resourceHandle.release();
                    videoSession.resourceHandle = null;
                    return;
                }
                return;
        }
    }
}
