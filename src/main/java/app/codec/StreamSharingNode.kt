/*
 * Holds five untyped slots that each method reads under its own meaning: settings values for
 * building audio or surface-output configurations, a session holder whose surfaces get closed,
 * inputs for a graph config, value sources for an event scheduler, or a channel and queue for
 * batching events. In the dual-surface path, transform stores its input in the fifth slot and a
 * new edge map in the fourth, builds one StreamEdge per output config, and sends both input
 * surface requests to the processor in the first slot. It then links each edge through
 * linkOutputEdge and links it again whenever the edge is invalidated. In the event path, offer
 * sends into the channel in the fourth slot, drain moves items into the queue in the fifth and
 * hands them to the handler in the second, and closeAndFlush gives leftovers to the listener in
 * the first. Callers must fill the slots with the types a method casts to, or that cast throws.
 */
package app.codec

import android.graphics.Matrix
import android.graphics.RectF
import app.backend.TransportRegistry
import app.callbacks.DispatchingCallback
import app.camera.BatchHandler
import app.camera.ConfigFactory
import app.camera.PendingEvent
import app.camera3.Checks
import androidx.camera.core.Logger
import app.camera3.MainExecutors
import app.camera3.MainThreadChecker
import app.collections.ArrayQueue
import app.core.CameraHandle
import app.core.SurfaceHandle
import app.core.SurfaceOutputConfig
import app.device.CameraDescriptor
import app.device.DeviceInfo
import app.device.ProcessorHandle
import app.dispatch.CaptureSurfaces
import app.dispatch.SurfaceCloseTask
import app.dispatch.SurfaceOutputState
import app.dispatching.EventScheduler
import app.edge.EdgeSurface
import app.edge.OutputSurfaceTask
import app.edge.StreamEdge
import app.errors.StateErrors
import app.flow.EventChannel
import app.flow.FailedResult
import app.flow.ReceiveResults
import app.functions.BatchListener
import app.futures.FutureUtils
import app.graph.StreamSpecSet
import app.inject.InstanceSource
import app.maps.OutputEdgeMap
import app.pipe.CameraContext
import app.pipe.DefaultCameraRegistry
import app.pipe.GraphConfig
import app.pipe.GraphInput
import app.pipe.SettingErrors
import app.provide.ValueSource
import app.scheduling.UploadScheduler
import app.session.CaptureSessionHolder
import app.sharing.DualInput
import app.sharing.DualOutputConfig
import app.sharing.DualSurfaceProcessor
import app.storage.EventStorage
import app.surface.DynamicRangeSpec
import app.surface.InputSurfaceInfo
import app.surface.PendingRequest
import app.transform.Transforms
import java.util.ArrayList
import java.util.Objects
import java.util.concurrent.Executor

class StreamSharingNode : InstanceSource {
    /**
     * No slot has a fixed type; each method casts these slots to what it needs, so a slot's
     * meaning depends on which method is called.
     */
    @JvmField
    var primaryValue: Any? = null

    @JvmField
    var secondaryValue: Any? = null

    @JvmField
    var tertiaryValue: Any? = null

    @JvmField
    var quaternaryValue: Any? = null

    @JvmField
    var quinaryValue: Any? = null

    /**
     * Returns settings only when every value passes its check; otherwise it names each failing
     * value in one message, e.g. audioSource -1 and channelCount 0 give "Required settings missing
     * or non-positive: audioSource channelCount", and it returns null if fail does not throw.
     */
    fun buildAudioSettings(): AudioCaptureSettings? {
        var missing = ""
        if ("".isEmpty()) {
            // A null slot makes these casts throw before any check runs.
            val audioSource = primaryValue as Int
            val captureSampleRate = secondaryValue as Int
            val encodeSampleRate = tertiaryValue as Int
            val channelCount = quaternaryValue as Int
            val audioFormat = quinaryValue as Int
            val settings = AudioCaptureSettings(audioSource, captureSampleRate, encodeSampleRate, channelCount, audioFormat)
            // -1 marks an unset source or format, while the rates and channel count must be above
            // zero.
            if (audioSource == -1) {
                missing = " audioSource"
            }
            if (captureSampleRate <= 0) {
                missing = missing + " captureSampleRate"
            }
            if (encodeSampleRate <= 0) {
                missing = missing + " encodeSampleRate"
            }
            if (channelCount <= 0) {
                missing = missing + " channelCount"
            }
            if (audioFormat == -1) {
                missing = missing + " audioFormat"
            }
            if (missing.isEmpty()) {
                return settings
            }
            SettingErrors.fail("Required settings missing or non-positive:" + missing)
        } else {
            StateErrors.fail("Missing required properties:" + "")
        }
        return null
    }

    /**
     * Appends the name of each null slot in the order surface, sharedSurfaces, mirrorMode,
     * surfaceGroupId, dynamicRange, so the message lists every absent property at once.
     */
    fun buildOutputConfig(): SurfaceOutputConfig? {
        var missing: String
        if (tertiaryValue as SurfaceHandle? == null) {
            missing = " surface"
        } else {
            missing = ""
        }
        if (quaternaryValue as List<*>? == null) {
            missing = missing + " sharedSurfaces"
        }
        if (primaryValue as Int? == null) {
            missing = missing + " mirrorMode"
        }
        if (secondaryValue as Int? == null) {
            missing = missing + " surfaceGroupId"
        }
        if (quinaryValue as DynamicRangeSpec? == null) {
            missing = missing + " dynamicRange"
        }
        if (missing.isEmpty()) {
            // Argument order differs from slot order: surface is the third slot, sharedSurfaces
            // the fourth, mirrorMode the first, surfaceGroupId the second and dynamicRange the
            // fifth.
            return SurfaceOutputConfig(
                tertiaryValue as SurfaceHandle,
                quaternaryValue as List<*>,
                primaryValue as Int,
                secondaryValue as Int,
                quinaryValue as DynamicRangeSpec
            )
        }
        StateErrors.fail("Missing required properties:" + missing)
        return null
    }

    /**
     * Closes the session's surfaces and, when each termination future completes, runs a
     * SurfaceCloseTask on the main executor, tagged 0 with the primary request for the main
     * surface, 1 with no request for the extra surface, and 2 with the secondary request for the
     * secondary surface.
     */
    fun releaseSurfaces() {
        MainThreadChecker.check()
        val holder = tertiaryValue as CaptureSessionHolder
        MainThreadChecker.check()
        val surfaces = holder.surfaces as CaptureSurfaces
        val primaryRequest = holder.primaryRequest as PendingRequest
        val secondaryRequest = holder.secondaryRequest as PendingRequest?
        val mainSurface = surfaces.mainSurface!!
        mainSurface.close()
        val closedSurface = surfaces.mainSurface!!
        FutureUtils.nonCancelling(closedSurface.terminationFuture).addListener(SurfaceCloseTask(primaryRequest, 0), MainExecutors.main())
        val extraSurface = surfaces.extraSurface
        if (extraSurface != null) {
            extraSurface.close()
            FutureUtils.nonCancelling(surfaces.extraSurface!!.terminationFuture).addListener(SurfaceCloseTask(null, 1), MainExecutors.main())
        }
        // The secondary surface is closed only when the session has more than one output.
        if (surfaces.outputs.size > 1) {
            val secondarySurface = surfaces.secondarySurface
            if (secondarySurface != null) {
                secondarySurface.close()
                FutureUtils.nonCancelling(surfaces.secondarySurface!!.terminationFuture).addListener(SurfaceCloseTask(secondaryRequest, 2), MainExecutors.main())
            }
        }
        // Throws NullPointerException if the fourth slot is null.
        Objects.requireNonNull(quaternaryValue as SurfaceOutputState?)
    }

    /**
     * The compatibility flag comes from looking up the descriptor's camera id in the context's
     * registry; the other values pass straight into GraphConfig.
     */
    fun createGraphConfig(input: GraphInput, map: Map<*, *>, map1: Map<*, *>): GraphConfig {
        val specSet = primaryValue as StreamSpecSet
        val descriptor = secondaryValue as CameraDescriptor
        val graphMode = descriptor.graphMode
        val configFactory = tertiaryValue as ConfigFactory
        val processor = quinaryValue as ProcessorHandle
        val context = quaternaryValue as CameraContext
        // Both checks throw before the registry lookup if the context config or the descriptor
        // metadata is null.
        Objects.requireNonNull(context.config)
        Objects.requireNonNull(descriptor.metadata)
        // A registry of another type makes this cast throw ClassCastException.
        val deviceInfo = (context.registry as DefaultCameraRegistry).lookup(descriptor.cameraId)
        val compatible = DeviceInfo.isCompatible(deviceInfo)
        return GraphConfig(input, specSet, graphMode, map, map1, configFactory, processor, compatible)
    }

    /**
     * Each surface info takes its input edge's resolution plus the config's crop, rotation and
     * mirroring, and carries a camera only when that input edge has a camera transform.
     */
    fun linkOutputEdge(
        primaryCamera: CameraHandle?,
        secondaryCamera: CameraHandle?,
        primaryEdge: StreamEdge,
        secondaryEdge: StreamEdge,
        entry: Map.Entry<*, *>
    ) {
        val outputEdge = entry.value as StreamEdge
        Logger.d("DualSurfaceProcessorNode", "     -> outputEdge = " + outputEdge)
        val config = entry.key as DualOutputConfig
        val primaryInfo = InputSurfaceInfo(
            primaryEdge.streamSpec.resolution,
            config.primary.cropRect,
            if (primaryEdge.hasCameraTransform) primaryCamera else null,
            config.primary.rotationDegrees,
            config.primary.mirroring
        )
        val secondaryInfo = InputSurfaceInfo(
            secondaryEdge.streamSpec.resolution,
            config.secondary.cropRect,
            if (secondaryEdge.hasCameraTransform) secondaryCamera else null,
            config.secondary.rotationDegrees,
            config.secondary.mirroring
        )
        // Only the primary spec supplies the output format.
        val format = config.primary.format
        MainThreadChecker.check()
        outputEdge.checkNotClosed()
        // Setting the flag right after the check makes a second link of the same edge fail here.
        Checks.checkState("Consumer can only be linked once.", !outputEdge.consumerLinked)
        outputEdge.consumerLinked = true
        val surface: EdgeSurface = outputEdge.outputSurface
        // Once the edge's output surface future resolves, OutputSurfaceTask runs and its result
        // goes to DispatchingCallback, all on the main executor.
        FutureUtils.addCallback(
            FutureUtils.transformAsync(
                surface.surfaceFuture(),
                OutputSurfaceTask(outputEdge, surface, format, primaryInfo, secondaryInfo),
                MainExecutors.main()
            ),
            DispatchingCallback(this, outputEdge, 23, false),
            MainExecutors.main()
        )
    }

    // Closes the channel and hands whatever is still buffered to the listener.
    fun closeAndFlush(e: Throwable) {
        val queue = quinaryValue as ArrayQueue
        val channel = quaternaryValue as EventChannel
        // Buffered items are flushed only when close returns true.
        if (channel.close(false, e)) {
            var item = channel.tryReceive()
            // Stops at the first FailedResult, so only items already buffered are moved without
            // suspending.
            while (item !is FailedResult) {
                ReceiveResults.unwrap(item)
                queue.addLast(item)
                item = channel.tryReceive()
            }
            if (!queue.isEmpty()) {
                (primaryValue as BatchListener).onBatch(ArrayList(queue))
                queue.clear()
            }
        }
    }

    /**
     * Each call builds a new EventScheduler from the five value sources, in order: executor,
     * transport registry, upload scheduler, event storage and guard storage.
     */
    override fun get(): Any {
        val executor = (primaryValue as ValueSource).get() as Executor?
        val registry = (secondaryValue as ValueSource).get() as TransportRegistry?
        val scheduler = (tertiaryValue as ValueSource).get() as UploadScheduler?
        val eventStorage = (quaternaryValue as ValueSource).get() as EventStorage?
        val guardStorage = (quinaryValue as ValueSource).get() as EventStorage?
        return EventScheduler(executor, registry, scheduler, eventStorage, guardStorage)
    }

    fun transform(input: DualInput): OutputEdgeMap {
        MainThreadChecker.check()
        val processor = primaryValue as DualSurfaceProcessor
        Logger.d(
            "DualSurfaceProcessorNode",
            "[StreamSharing] DualSurfaceProcessorNode Transform Processor = " + processor + "\n   primary input = " + input.primary +
                "\n   secondary input = " + input.secondary
        )
        val iterator = input.outputs.iterator()
        while (iterator.hasNext()) {
            Logger.d("SurfaceProcessorNode", "   outputConfig = " + iterator.next() as DualOutputConfig)
        }
        // Replacing the input and the edge map means each call drops the edges of the previous
        // call.
        quinaryValue = input
        quaternaryValue = OutputEdgeMap(0)
        val dualInput = quinaryValue as DualInput
        val primary = dualInput.primary
        val secondary = dualInput.secondary
        for (config in dualInput.outputs as List<DualOutputConfig>) {
            val map = quaternaryValue as OutputEdgeMap
            val spec = config.primary
            val cropRect = spec.cropRect
            val rotationDegrees = spec.rotationDegrees
            val mirroring = spec.mirroring
            // The output matrix starts from the primary input's sensor-to-buffer transform and is
            // then post-concatenated with the mapping from the crop rect to the output size under
            // the config's rotation and mirroring.
            val matrix = Matrix(primary.sensorToBufferTransform)
            val cropRectF = RectF(cropRect)
            val size = spec.size
            matrix.postConcat(Transforms.getRectToRect(cropRectF, Transforms.sizeToRectF(size), rotationDegrees, mirroring))
            // The crop size, after rotation, must match the output size's aspect ratio, or
            // checkArgument fails.
            Checks.checkArgument(Transforms.isAspectRatioMatching(Transforms.rotateSize(rotationDegrees, Transforms.rectSize(cropRect)), false, size))
            val outputRect = Transforms.sizeToRect(size)
            val builder = primary.streamSpec.toBuilder()
            builder.resolution = size
            val streamSpec = builder.build()
            // Edge rotation is the primary rotation minus the config rotation, e.g. 270 - 90 =
            // 180, and the mirroring flag is true only when the two mirroring values differ.
            map.put(
                config,
                StreamEdge(
                    spec.targets, spec.format, streamSpec, matrix, false, outputRect,
                    primary.rotationDegrees - rotationDegrees, -1, primary.mirroring != mirroring
                )
            )
        }
        // The primary request uses the camera in the second slot and passes true; the secondary
        // request uses the camera in the third slot and passes false.
        processor.onInputSurface(primary.createSurfaceRequest(secondaryValue as CameraHandle?, true))
        processor.onInputSurface(secondary.createSurfaceRequest(tertiaryValue as CameraHandle?, false))
        val primaryCamera = secondaryValue as CameraHandle?
        val secondaryCamera = tertiaryValue as CameraHandle?
        for (entry in (quaternaryValue as OutputEdgeMap).entries) {
            linkOutputEdge(primaryCamera, secondaryCamera, primary, secondary, entry)
            val outputEdge = entry.value as StreamEdge
            // Re-runs the same link with the same cameras and entry whenever the edge is
            // invalidated.
            val relink = Runnable { linkOutputEdge(primaryCamera, secondaryCamera, primary, secondary, entry) }
            outputEdge.addOnInvalidatedListener(relink)
        }
        return quaternaryValue as OutputEdgeMap
    }

    fun offer(event: PendingEvent): Boolean {
        // Sends without suspending and reports true unless the channel returns a FailedResult,
        // such as when it is full or closed.
        return (quaternaryValue as EventChannel).trySend(event) !is FailedResult
    }

    companion object {
        @JvmField
        var instanceCounter: Int = 0

        // Collects channel items into the queue and passes the queue to the handler
        // until a handler call leaves the queue size unchanged; on failure the
        // channel is closed and the remaining items are flushed.
        @JvmStatic
        suspend fun drain(node: StreamSharingNode) {
            // Both must hold the same channel and queue that offer and closeAndFlush use.
            val channel = node.quaternaryValue as EventChannel
            val queue = node.quinaryValue as ArrayQueue
            try {
                while (true) {
                    // Suspends until one item arrives, then collects every further item already
                    // buffered.
                    queue.addLast(channel.receive())
                    while (!queue.isEmpty()) {
                        var item = channel.tryReceive()
                        while (item !is FailedResult) {
                            ReceiveResults.unwrap(item)
                            queue.addLast(item)
                            item = channel.tryReceive()
                        }
                        val handledSize = queue.size
                        val handler = node.secondaryValue as BatchHandler
                        handler.handle(queue)
                        // If the handler removed nothing, control goes back to the suspending
                        // receive; otherwise the channel is checked again and the handler runs
                        // once more.
                        if (handledSize == queue.size) {
                            break
                        }
                    }
                }
            } catch (e: Throwable) {
                // Any Throwable, cancellation included, closes the channel and hands the remaining
                // items to the listener before being rethrown to the caller.
                node.closeAndFlush(e)
                throw e
            }
        }
    }
}
