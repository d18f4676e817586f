/*
 * Routes several unrelated callback interfaces through one class: each constructor fixes an
 * integer kind and a target object, and every method casts target to the type that its behaviour
 * expects. Camera work covers reading image planes, turning captured frames into JPEG packets, and
 * shutting down the camera provider or recorder when futures finish. Other methods upload a
 * gzip-compressed JSON batch over HTTP, log profile-installer results, stream location fixes to an
 * event sink, toggle emoji text replacement and set mouse pointer icons. A method called with a
 * target of a different type fails with a ClassCastException.
 */
package app.camera

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.location.Location
import android.location.LocationManager
import android.media.Image
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.text.method.KeyListener
import android.text.method.NumberKeyListener
import android.util.Log
import android.util.Size
import android.view.PointerIcon
import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk
import androidx.profileinstaller.ProfileInstallReceiver
import cameraimpl.QuirkSet
import codec.EncodingFailedException
import app.camera2.CameraPlatformView
import app.collections.MapUtils
import app.core.MapEntry
import async.ListenableFuture
import deps.InstanceHolder
import deps.ValueSupplier
import di.InstanceFactory
import emoji.EmojiRegistry
import emojitext.ReplacementTextWatcher
import emojitext.WrappingKeyListener
import encoding.EncodeFailure
import errors.UncheckedInterruptedException
import app.channels.EventSink
import app.channels.StreamHandler
import exif.ExifData
import exifio.ExifReader
import futures.CompletedFuture
import futures.ResultCallback
import imaging.CameraImage
import imaging.CameraRuntime
import imaging.CaptureException
import capture.PhotoCapture
import imaging.CloseableImageSource
import imaging.FrameGeometry
import imaging.ImagePlane
import imaging.RuntimeState
import input.EditorView
import json.EncoderConfig
import json.JsonValueWriter
import mouse.CursorTypeMap
import mouse.PointerIconTarget
import packets.ImagePacket
import packets.ProcessingTask
import app.camera2.ResultCallbackFunction
import app.camera2.WatchdogPlugin
import app.camera2.LocationHelper
import platform.MouseCursorHandler
import app.camera2.TaskAction
import app.camera2.FixLocationListener
import platform.ValueHolder
import processing.LatchedRunnable
import processing.PacketInput
import processing.TypedSupplier
import profiles.DiagnosticsListener
import provider.CameraProviderState
import quirks.JpegQuirkHolder
import app.recorder.EncoderSession
import recorder.OutputSpec
import recorder.RecorderContext
import kotlin.jvm.internal.Ref
import runtime.RuntimeTask
import androidx.camera.core.Logger
import app.camera3.Preconditions
import app.camera3.FutureAdapter
import support.JpegConversion
import support.Threads
import support.TransportLog
import text.StringHelper
import transport.HttpBackend
import transport.HttpResponse
import transportmodel.LogBatch
import transportmodel.ServerResponse
import views.HostView
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.Objects
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * Handles several unrelated callbacks; [kind] selects which behaviour applies to [target].
 */
class CameraDispatcher :
    StreamHandler,
    ResultCallback<Any?>,
    DiagnosticsListener,
    ImagePlane,
    InstanceFactory<Any?>,
    ValueSupplier<Any?>,
    io.flutter.plugin.editing.EditingMarker {

    /**
     * Each constructor fixes kind, and the callback methods dispatch on it. The editor constructor
     * uses 24, OutputSpec 18, QuirkSet 26, the frame geometry constructor 12, and the
     * suspend block 27.
     */
    val kind: Int
    /**
     * The shared payload that each method casts to its own type. It is null after the kind-only
     * constructor until something assigns it, for example setDelegate.
     */
    @JvmField
    var target: Any? = null

    /**
     * Wraps the editor in an emoji edit-text helper, which setEnabled and wrapKeyListener later
     * read back through target.
     */
    constructor(editor: EditorView) {
        kind = 24
        target = androidx.emoji2.viewsintegration.EmojiEditTextHelper(editor)
    }

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    constructor(outputOptions: OutputSpec) {
        kind = 18
        target = outputOptions
    }

    /**
     * Leaves target null, so callers must assign it before any method that casts it runs; get for
     * kind 19 relies on setDelegate to do this.
     */
    constructor(kind: Int) {
        this.kind = kind
    }

    constructor(quirks: QuirkSet) {
        kind = 26
        target = JpegQuirkHolder(quirks)
    }

    constructor(format: Int, cropRect: Rect, size: Size) {
        kind = 12
        target = FrameGeometry(format, cropRect, size)
    }

    /**
     * Kinds 6, 9 and 10 ignore success and only act in onFailure; any kind without a branch does
     * nothing here.
     */
    override fun onSuccess(result: Any?) {
        when (kind) {
            6, 9, 10 -> {}
            // For kind 13 a successful result triggers the stored processing task; a failure is
            // ignored.
            13 -> (target as ProcessingTask).run()
            14 -> {
                Logger.d("Recorder", "Encodings end successfully.")
                val recorder = target as RecorderContext
                // Even on success, the active recording is finalised with the error and cause
                // already recorded on the recorder, so an earlier error still reaches the
                // recording.
                recorder.failActive(recorder.pendingError, recorder.pendingCause)
            }
            else -> {}
        }
    }

    /**
     * These three accessors treat target as an Image.Plane and pass its stride and buffer values
     * through unchanged.
     */
    override fun rowStride(): Int {
        return (target as Image.Plane).rowStride
    }

    override fun pixelStride(): Int {
        return (target as Image.Plane).pixelStride
    }

    override fun buffer(): ByteBuffer {
        return (target as Image.Plane).buffer
    }

    /**
     * Picks the encoder by input format and always closes the source image afterwards, on success
     * or failure, so the caller must not use the image once this returns.
     */
    @Throws(Exception::class)
    fun processImage(input: Any?): Any? {
        val packetInput = input as PacketInput
        val inputData = packetInput.packet
        val inputFormat = inputData.format
        val image = inputData.data
        // Any format other than YUV_420_888, JPEG or JPEG_R throws before a packet is built, but
        // the finally block still closes the image.
        val jpegImage =
            try {
                when (inputFormat) {
                    // YUV_420_888 goes through YUV-to-JPEG conversion. JPEG and JPEG_R keep
                    // their existing encoded bytes.
                    ImageFormat.YUV_420_888 -> toJpegImage(packetInput)
                    ImageFormat.JPEG, ImageFormat.JPEG_R -> encodeWithoutExif(packetInput, inputFormat)
                    else -> throw IllegalArgumentException("Unexpected format: $inputFormat")
                }
            } finally {
                (image as CameraImage).close()
            }
        return jpegImage
    }

    /**
     * Copies the already-encoded bytes of plane 0 into a new packet together with the packet's
     * Exif and geometry. When the quirk is present, the copy is first trimmed to start at a valid
     * image start.
     */
    fun encodeWithoutExif(packetInput: PacketInput, format: Int): ImagePacket {
        val inputData = packetInput.packet
        val quirkHolder = target as JpegQuirkHolder
        val image = inputData.data as CameraImage
        val quirk = quirkHolder.target as IncorrectJpegMetadataQuirk?
        var soiMarker = 0
        // Starts as a full-capacity copy of the buffer; it is replaced only when a start offset is
        // chosen below.
        var jpegBytes: ByteArray
        if (quirk != null) {
            val byteBuffer: ByteBuffer = image.planes()[0].buffer()
            val capacity = byteBuffer.capacity()
            jpegBytes = ByteArray(capacity)
            (byteBuffer as Buffer).rewind()
            byteBuffer.get(jpegBytes)
            // Both cursors begin at offset 2, just past the two-byte start-of-image marker
            // expected at the front.
            var searchStart = 2
            var currentStart = 2
            while (true) {
                // A segment is walked only if its four header bytes (marker plus big-endian
                // length) fit in the buffer and it starts with 0xFF.
                if (currentStart + 4 <= capacity && jpegBytes[currentStart] == 0xFF.toByte()) {
                    // Skip marker segments until the start-of-scan marker is reached
                    if (jpegBytes[currentStart + 1] != 0xDA.toByte()) {
                        // The length field counts itself but not the two marker bytes, so the next
                        // segment begins length + 2 bytes on. Example: at offset 2, length bytes
                        // 0x00 0x10 give 16, so the next marker is checked at 20.
                        currentStart +=
                            (((jpegBytes[currentStart + 2].toInt() and 0xFF) shl 8) or
                                (jpegBytes[currentStart + 3].toInt() and 0xFF)) + 2
                        continue
                    }
                } else {
                    // The segment chain is broken: look for a start-of-image marker instead
                    while (true) {
                        // Scans forward one byte at a time for the two-byte start-of-image pair;
                        // if none fits before the end, soiMarker becomes -1 and the full copy is
                        // kept untrimmed.
                        val next = searchStart + 1
                        if (next > capacity) {
                            soiMarker = -1
                            break
                        }
                        if (jpegBytes[searchStart] == 0xFF.toByte() && jpegBytes[next] == 0xD8.toByte()) {
                            soiMarker = searchStart
                            break
                        }
                        searchStart = next
                    }
                    if (soiMarker == -1) {
                        break
                    }
                }
                // Reached either at a start-of-scan marker, where soiMarker is still 0 and the
                // copy is only trimmed to the buffer limit, or after the fallback search, where
                // the bytes before the found marker are dropped.
                jpegBytes = Arrays.copyOfRange(jpegBytes, soiMarker, byteBuffer.limit())
                break
            }
        } else {
            val byteBuffer: ByteBuffer = image.planes()[0].buffer()
            jpegBytes = ByteArray(byteBuffer.capacity())
            (byteBuffer as Buffer).rewind()
            byteBuffer.get(jpegBytes)
        }
        // The packet requires Exif, so a missing value throws here instead of producing a packet
        // without it.
        val exif = inputData.exif
        Objects.requireNonNull(exif)
        return ImagePacket(
            jpegBytes,
            exif,
            format,
            inputData.size,
            inputData.cropRect,
            inputData.rotationDegrees,
            inputData.sensorToBufferTransform,
            inputData.captureResult,
        )
    }

    /**
     * Maps a cursor name to a system pointer icon and applies it to the handler's view, which must
     * be both a PointerIconTarget and a HostView.
     */
    fun setCursorIcon(kindName: String) {
        val view = (target as MouseCursorHandler).target as PointerIconTarget
        val basic = PointerIcon.TYPE_ARROW
        // The name-to-icon table is static and built only on the first call; later calls reuse it.
        // Several names share one icon, for example move and allScroll.
        if (MouseCursorHandler.systemCursors == null) {
            val iconKindMap = CursorTypeMap(0)
            iconKindMap.put("alias", PointerIcon.TYPE_ALIAS)
            iconKindMap.put("allScroll", PointerIcon.TYPE_ALL_SCROLL)
            iconKindMap.put("basic", basic)
            iconKindMap.put("cell", PointerIcon.TYPE_CELL)
            iconKindMap.put("click", PointerIcon.TYPE_HAND)
            iconKindMap.put("contextMenu", PointerIcon.TYPE_CONTEXT_MENU)
            iconKindMap.put("copy", PointerIcon.TYPE_COPY)
            iconKindMap.put("forbidden", PointerIcon.TYPE_NO_DROP)
            iconKindMap.put("grab", PointerIcon.TYPE_GRAB)
            iconKindMap.put("grabbing", PointerIcon.TYPE_GRABBING)
            iconKindMap.put("help", PointerIcon.TYPE_HELP)
            iconKindMap.put("move", PointerIcon.TYPE_ALL_SCROLL)
            iconKindMap.put("none", PointerIcon.TYPE_NULL)
            iconKindMap.put("noDrop", PointerIcon.TYPE_NO_DROP)
            iconKindMap.put("precise", PointerIcon.TYPE_CROSSHAIR)
            iconKindMap.put("text", PointerIcon.TYPE_TEXT)
            iconKindMap.put("resizeColumn", PointerIcon.TYPE_HORIZONTAL_DOUBLE_ARROW)
            iconKindMap.put("resizeDown", PointerIcon.TYPE_VERTICAL_DOUBLE_ARROW)
            iconKindMap.put("resizeDownLeft", PointerIcon.TYPE_TOP_RIGHT_DIAGONAL_DOUBLE_ARROW)
            iconKindMap.put("resizeDownRight", PointerIcon.TYPE_TOP_LEFT_DIAGONAL_DOUBLE_ARROW)
            iconKindMap.put("resizeLeft", PointerIcon.TYPE_HORIZONTAL_DOUBLE_ARROW)
            iconKindMap.put("resizeLeftRight", PointerIcon.TYPE_HORIZONTAL_DOUBLE_ARROW)
            iconKindMap.put("resizeRight", PointerIcon.TYPE_HORIZONTAL_DOUBLE_ARROW)
            iconKindMap.put("resizeRow", PointerIcon.TYPE_VERTICAL_DOUBLE_ARROW)
            iconKindMap.put("resizeUp", PointerIcon.TYPE_VERTICAL_DOUBLE_ARROW)
            iconKindMap.put("resizeUpDown", PointerIcon.TYPE_VERTICAL_DOUBLE_ARROW)
            iconKindMap.put("resizeUpLeft", PointerIcon.TYPE_TOP_LEFT_DIAGONAL_DOUBLE_ARROW)
            iconKindMap.put("resizeUpRight", PointerIcon.TYPE_TOP_RIGHT_DIAGONAL_DOUBLE_ARROW)
            iconKindMap.put("resizeUpLeftDownRight", PointerIcon.TYPE_TOP_LEFT_DIAGONAL_DOUBLE_ARROW)
            iconKindMap.put("resizeUpRightDownLeft", PointerIcon.TYPE_TOP_RIGHT_DIAGONAL_DOUBLE_ARROW)
            iconKindMap.put("verticalText", PointerIcon.TYPE_VERTICAL_TEXT)
            iconKindMap.put("wait", PointerIcon.TYPE_WAIT)
            iconKindMap.put("zoomIn", PointerIcon.TYPE_ZOOM_IN)
            iconKindMap.put("zoomOut", PointerIcon.TYPE_ZOOM_OUT)
            MouseCursorHandler.systemCursors = iconKindMap
        }

        // Unknown names fall back to the arrow icon instead of failing.
        val pointerIconType = MouseCursorHandler.systemCursors.getOrDefault(kindName, basic) as Int
        view.setPointerIcon(PointerIcon.getSystemIcon((view as HostView).context, pointerIconType))
    }

    /**
     * Kind 19 forwards to the delegate installed by setDelegate. Every other kind builds a new
     * ValueHolder on each call from the Context held in target.
     */
    override fun get(): Any? {
        when (kind) {
            19 -> {
                // Throws if no delegate has been set yet, so setDelegate must run before the first
                // get.
                val provider: ValueSupplier<*>? = target as InstanceFactory<*>?
                if (provider == null) {
                    throw IllegalStateException()
                }
                return provider.get()
            }
            else -> {
                // Each call creates new suppliers and a new holder; nothing is cached between
                // calls.
                val context = (target as InstanceHolder).instance as Context
                val primarySupplier = TypedSupplier(22)
                val secondarySupplier = TypedSupplier(21)
                return ValueHolder(context, primarySupplier, secondarySupplier, 14)
            }
        }
    }

    /**
     * POSTs one log batch as gzip-compressed JSON to the request's URL and reduces the outcome to
     * a status code, an optional redirect URL and a wait time in milliseconds.
     */
    @Throws(IOException::class)
    fun sendRequest(request: ValueHolder): HttpResponse {
        val backend = target as HttpBackend
        val url = request.target as URL
        TransportLog.debug("CctTransportBackend", "Making request to: %s", url)

        // Connection timeout is fixed at 30 seconds, while the read timeout comes from the
        // backend.
        val urlConnection = url.openConnection() as HttpURLConnection
        urlConnection.connectTimeout = 30000
        urlConnection.readTimeout = backend.readTimeout
        urlConnection.doOutput = true
        // Redirects are not followed automatically, so the caller receives 301, 302 and 307
        // responses and their Location target.
        urlConnection.instanceFollowRedirects = false
        urlConnection.requestMethod = "POST"
        urlConnection.setRequestProperty(
            "User-Agent",
            String.format("datatransport/%s android/", "2.3.3"))
        urlConnection.setRequestProperty("Content-Encoding", "gzip")
        urlConnection.setRequestProperty("Content-Type", "application/json")
        urlConnection.setRequestProperty("Accept-Encoding", "gzip")

        // The key header is added only when the request carries a non-null key.
        val apiKey = request.argument as String?
        if (apiKey != null) {
            urlConnection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }

        // Only failures while opening and writing the body are mapped here: connection and host
        // lookup failures become 500, and encoding or other I/O failures become 400. The
        // connection and host exceptions must come before the generic IOException catch because
        // they are IOException subclasses. Errors raised later while reading the response
        // propagate to the caller.
        try {
            urlConnection.outputStream.use { outputStream ->
                GZIPOutputStream(outputStream).use { gzipOutputStream ->
                    val encoderHolder = backend.encoder
                    val batch = request.argument2 as LogBatch
                    val writer = BufferedWriter(OutputStreamWriter(gzipOutputStream))
                    val encoded = encoderHolder.target as EncoderConfig
                    val jsonWriter = JsonValueWriter(
                        writer,
                        encoded.objectEncoders,
                        encoded.valueEncoders,
                        encoded.fallbackEncoder,
                        encoded.ignoreNullValues
                    )
                    jsonWriter.add(batch)
                    jsonWriter.close()
                    jsonWriter.writer.flush()
                }
            }
        } catch (e: ConnectException) {
            Log.e("TransportRuntime.CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return HttpResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, null, 0L)
        } catch (e: UnknownHostException) {
            Log.e("TransportRuntime.CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return HttpResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, null, 0L)
        } catch (e: EncodeFailure) {
            Log.e("TransportRuntime.CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return HttpResponse(HttpURLConnection.HTTP_BAD_REQUEST, null, 0L)
        } catch (e: IOException) {
            Log.e("TransportRuntime.CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return HttpResponse(HttpURLConnection.HTTP_BAD_REQUEST, null, 0L)
        }

        // Reading the status code completes the request; the written body was closed and flushed
        // by the use blocks above.
        val responseCode = urlConnection.responseCode
        Log.i("TransportRuntime.CctTransportBackend", StringHelper.withPrefix(responseCode, "Status Code: "))
        Log.i("TransportRuntime.CctTransportBackend", "Content-Type: " + urlConnection.getHeaderField("Content-Type"))
        Log.i("TransportRuntime.CctTransportBackend", "Content-Encoding: " + urlConnection.getHeaderField("Content-Encoding"))

        // A redirect returns the Location header as a URL. A missing or malformed header makes the
        // URL constructor throw.
        if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == 307) {
            val location = urlConnection.getHeaderField("Location")
            return HttpResponse(responseCode, URL(location), 0L)
        }

        // Any non-200 status returns with no body parsed and a zero wait time.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            return HttpResponse(responseCode, null, 0L)
        }

        // The body is gunzipped only when the server declares gzip encoding. Both the raw and the
        // wrapped stream are closed by nested use blocks.
        return urlConnection.inputStream.use { responseStream ->
            val inputStream =
                if ("gzip" == urlConnection.getHeaderField("Content-Encoding")) {
                    GZIPInputStream(responseStream)
                } else {
                    responseStream
                }
            inputStream.use { s ->
                val inputStreamReader = BufferedReader(InputStreamReader(s))
                val json = ServerResponse.fromJson(inputStreamReader)
                HttpResponse(responseCode, null, json.nextRequestWaitMillis)
            }
        }
    }

    /**
     * Logs one fixed diagnostic line; no state changes.
     */
    override fun logCompressedProfile() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * Converts a profile-installer result code to its name for logging; a code with no name logs
     * an empty message.
     */
    override fun onResultCode(resultCode: Int, throwable: Any?) {
        var message = if (resultCode != 10) {
            if (resultCode == 1) {
                "RESULT_INSTALL_SUCCESS"
            } else if (resultCode == 2) {
                "RESULT_ALREADY_INSTALLED"
            } else if (resultCode == 3) {
                "RESULT_UNSUPPORTED_ART_VERSION"
            } else if (resultCode == 4) {
                "RESULT_NOT_WRITABLE"
            } else if (resultCode == 5) {
                "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            } else if (resultCode == 6) {
                "RESULT_BASELINE_PROFILE_NOT_FOUND"
            } else if (resultCode == 7) {
                "RESULT_IO_EXCEPTION"
            } else if (resultCode == 8) {
                "RESULT_PARSE_EXCEPTION"
            } else if (resultCode == 11) {
                "RESULT_DELETE_SKIP_FILE_SUCCESS"
            } else {
                ""
            }
        } else {
            "RESULT_INSTALL_SKIP_FILE_SUCCESS"
        }
        // Only codes 6, 7 and 8 are logged as errors with the attached throwable; every other code
        // is a debug line. In both cases the code is then passed on to the receiver.
        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            Log.e("ProfileInstaller", message, throwable as Throwable?)
        } else {
            Log.d("ProfileInstaller", message)
        }

        (target as ProfileInstallReceiver).setResultCode(resultCode)
    }

    /**
     * For kind 12, equals compares the FrameGeometry with the other kind-12 dispatcher's, and
     * hashCode and toString delegate to it, so the three stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        return when (kind) {
            12 -> other is CameraDispatcher && other.kind == 12 && (target as FrameGeometry) == other.target
            else -> super.equals(other)
        }
    }

    override fun hashCode(): Int {
        return when (kind) {
            12 -> (target as FrameGeometry).hashCode()
            else -> super.hashCode()
        }
    }

    override fun toString(): String {
        return when (kind) {
            12 -> (target as FrameGeometry).toString()
            else -> super.toString()
        }
    }

    /**
     * Returns the free bytes on the volume holding the output file's directory, or Long.MAX_VALUE
     * when that cannot be read.
     */
    fun getAvailableStorageBytes(): Long {
        val outputOptions = target as OutputSpec?
        return try {
            if (outputOptions !is OutputSpec) {
                throw AssertionError("Unknown OutputOptions: $outputOptions")
            }
            // A file without a parent makes this throw NullPointerException, which is a
            // RuntimeException and so yields Long.MAX_VALUE. A null or unexpected target instead
            // raises AssertionError, which is an Error and is not caught.
            val parentFile = outputOptions.options.file.parentFile!!
            val path: String = parentFile.path
            StatFs(path).availableBytes
        } catch (e: RuntimeException) {
            Logger.w("OutputStorageImpl", "Fail to access the available bytes.", e)
            Long.MAX_VALUE
        }
    }

    /**
     * Any earlier subscription is stopped first, so only one set of location updates is ever
     * active per plugin. On exit, stopUpdates is never null; a no-op lambda stands in when
     * nothing was registered.
     */
    override fun onListen(sink: EventSink) {
        val plugin = target as WatchdogPlugin
        val previousStop = plugin.stopUpdates
        if (previousStop != null) {
            previousStop.invoke()
        }
        var location: Location? = null
        plugin.stopUpdates = null
        val context = plugin.context
        val emitter = ResultCallbackFunction(1, plugin, sink)
        val stop: () -> Unit
        if (!LocationHelper.hasLocationPermission(context)) {
            stop = {}
        } else {
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            if (manager != null) {
                val active = Ref.BooleanRef()
                active.element = true
                val lastLocation = Ref.ObjectRef<Location?>()
                // The best last-known fix is sent to the sink right away and seeds the listener's
                // last location before any live update arrives.
                val lastKnown = LocationHelper.getBestLastKnownLocation(manager)
                if (lastKnown != null) {
                    emitter.invoke(LocationHelper.toFix(lastKnown))
                    location = lastKnown
                }
                lastLocation.element = location
                val listener = FixLocationListener(active, lastLocation, emitter)
                val providers = LocationHelper.getProviders()
                // A provider whose enabled check throws is treated as disabled instead of aborting
                // the subscription.
                val enabledProviders = providers.filter { provider ->
                    runCatching { manager.isProviderEnabled(provider) }.getOrDefault(false)
                }
                if (enabledProviders.isEmpty()) {
                    stop = {}
                } else {
                    var registered = 0
                    for (provider in enabledProviders) {
                        // Network updates use the larger limits: max(1500, 3000) gives 3000 ms,
                        // and max(1.0, 2.0) gives 2 m. Every other provider uses 1500 ms and 1 m.
                        // All callbacks run on the main looper.
                        var interval = 1500L
                        if (provider == "network") {
                            interval = Math.max(1500L, 3000L)
                        }
                        var minDistance = 1.0f
                        if (provider == "network") {
                            minDistance = Math.max(1.0f, 2.0f)
                        }
                        val result = runCatching {
                            manager.requestLocationUpdates(provider, interval, minDistance, listener, Looper.getMainLooper())
                        }
                        if (result.isSuccess) {
                            registered++
                        }
                    }
                    // When every registration failed, the listener is still removed and a no-op
                    // stop is stored. The active flag shared with the listener stays true in that
                    // case.
                    if (registered == 0) {
                        try {
                            manager.removeUpdates(listener)
                        } catch (e: Throwable) {
                            // Nothing was registered, so a failed removal is harmless
                        }
                        stop = {}
                    } else {
                        // The stop action receives the same active flag, manager and listener that
                        // registration used, so calling it acts on exactly this subscription.
                        stop = TaskAction(active, manager, listener, 0) as () -> Unit
                    }
                }
            } else {
                stop = {}
            }
        }
        plugin.stopUpdates = stop
    }

    /**
     * Returns the listener unchanged when it is a NumberKeyListener, a WrappingKeyListener or
     * null; any other listener is wrapped in a new WrappingKeyListener.
     */
    fun wrapKeyListener(keyListener: KeyListener?): KeyListener? {
        if (keyListener !is NumberKeyListener) {
            val textHelper = (target as androidx.emoji2.viewsintegration.EmojiEditTextHelper).helper as TextHelperState
            return if (keyListener is WrappingKeyListener) {
                keyListener
            } else if (keyListener == null) {
                null
            } else if (keyListener is NumberKeyListener) {
                keyListener
            } else {
                WrappingKeyListener(keyListener)
            }
        }
        return keyListener
    }

    /**
     * Runs the current stop action, if any, and clears it. A later onListen therefore starts with
     * nothing to stop.
     */
    override fun onCancel() {
        val plugin = target as WatchdogPlugin
        val previousStop = plugin.stopUpdates
        if (previousStop != null) {
            previousStop.invoke()
        }
        plugin.stopUpdates = null
    }

    /**
     * Dispatches a failed future by kind: kind 6 shuts the camera provider down, kinds 9 and 10
     * close their image resources, kind 14 fails the active recording, and kinds without their own
     * branch log and notify the encoder session.
     */
    @Throws(Exception::class)
    override fun onFailure(error: Throwable) {
        when (kind) {
            6 -> {
                val providerState = target as CameraProviderState
                val shutdownTask = runtime.TargetRunnable(providerState, 2)
                // The shutdown task must run on the main thread. Off that thread it is posted
                // there, and this thread blocks on a latch until the task has run.
                if (Threads.isMainThread()) {
                    shutdownTask.run()
                } else {
                    val latch = CountDownLatch(1)
                    Preconditions.checkState(
                        "Unable to post to main thread",
                        Handler(Looper.getMainLooper()).post(LatchedRunnable(28, shutdownTask, latch))
                    )
                    try {
                        // Waits at most 30 seconds; a timeout throws IllegalStateException, and an
                        // interrupt is rethrown as UncheckedInterruptedException.
                        if (!latch.await(30000L, TimeUnit.MILLISECONDS)) {
                            throw IllegalStateException("Timeout to wait main thread execution")
                        }
                    } catch (e: InterruptedException) {
                        throw UncheckedInterruptedException(e)
                    }
                }
                val runtime = providerState.runtime
                val shutdownFuture: ListenableFuture =
                    if (runtime != null) {
                        // Drops this provider's observers from the runtime before changing the
                        // runtime state under its lock.
                        runtime.stateRegistry.observers.removeAll { it.owner == providerState }
                        val current = providerState.runtime
                        synchronized(current.lock) {
                            current.handler.removeCallbacksAndMessages("retry_token")
                            // State ordinal 0 shuts down at once with a completed future, and
                            // ordinal 1 throws. Ordinals 2 and 3 mark the runtime SHUTDOWN, shut
                            // down the executor and start a new shutdown future. Any other ordinal
                            // returns the shutdown future already stored.
                            val ordinal = current.state.ordinal
                            if (ordinal != 0) {
                                if (ordinal == 1) {
                                    throw IllegalStateException("CameraX could not be shutdown when it is initializing.")
                                }
                                if (ordinal == 2 || ordinal == 3) {
                                    current.state = RuntimeState.SHUTDOWN
                                    CameraRuntime.shutdownExecutor(current.executor)
                                    current.shutdownFuture = FutureAdapter.getFuture(RuntimeTask(current, 6))
                                }
                                current.shutdownFuture
                            } else {
                                current.state = RuntimeState.SHUTDOWN
                                CompletedFuture.EMPTY
                            }
                        }
                    } else {
                        CompletedFuture.EMPTY
                    }
                // Under the provider lock, the init future is cleared, the shutdown future stored,
                // and both entry collections emptied, so the provider can be initialised again.
                synchronized(providerState.lock) {
                    providerState.initFuture = null
                    providerState.shutdownFuture = shutdownFuture
                    providerState.cameraEntries.clear()
                    providerState.configEntries.clear()
                }
                // Unbinding happens last, after the state has been reset.
                providerState.bind(null, null)
            }
            9 -> (target as CameraImage).close()
            10 -> (target as CloseableImageSource).close()
            13 -> {}
            14 -> {
                // Throws if no recording is in progress; otherwise the error code passed depends
                // on whether a pending encoder exists (8 when there is none, 6 otherwise).
                val recorder = target as RecorderContext
                Preconditions.checkState("In-progress recording shouldn't be null", recorder.activeRecording != null)
                Logger.d("Recorder", "Encodings end with error: $error")
                recorder.failActive(if (recorder.pendingEncoder == null) 8 else 6, error)
            }
            else -> {
                Logger.w("VideoEncoderSession", "VideoEncoder configuration failed.", error)
                (target as EncoderSession).handleFailure()
            }
        }
    }

    /**
     * Sends one map with type "error" plus the given code and message; the message may be null.
     */
    fun sendErrorEvent(code: String, message: String?) {
        val eventSink = (target as CameraPlatformView).eventSink
        eventSink.send(
            MapUtils.mapOf(arrayOf(
                MapEntry("type", "error"),
                MapEntry("code", code),
                MapEntry("message", message)
            ))
        )
    }

    /**
     * Turns emoji replacement on or off for the wrapped editor. Nothing happens when the requested
     * state matches the current one.
     */
    fun setEnabled(enabled: Boolean) {
        val textHelper = (target as androidx.emoji2.viewsintegration.EmojiEditTextHelper).helper as TextHelperState
        val editable = textHelper.textWatcher as ReplacementTextWatcher
        if (editable.enabled != enabled) {
            // A pending init callback is removed from the shared registry under its write lock so
            // that it cannot fire after the state change.
            if (editable.initCallback != null) {
                val registry = EmojiRegistry.get()
                val initCallback = editable.initCallback
                Preconditions.checkNotNull("initCallback cannot be null", initCallback)
                val reentrantReadWriteLock = registry.lock
                reentrantReadWriteLock.writeLock().lock()
                try {
                    registry.initCallbacks.remove(initCallback)
                } finally {
                    reentrantReadWriteLock.writeLock().unlock()
                }
            }
            editable.enabled = enabled
            // Enabling re-processes the existing editor text with the registry's current load
            // state; disabling leaves the text as it is.
            if (enabled) {
                ReplacementTextWatcher.updateText(editable.editText, EmojiRegistry.get().loadState())
            }
        }
    }

    /**
     * Applies a pending mode change at most once. The locked-mode reference serves both as the
     * lock and as the pending value.
     */
    fun flushPending() {
        val captureUseCase = target as PhotoCapture
        synchronized(captureUseCase.lockedMode) {
            // getAndSet(null) consumes the pending mode, so a second call does nothing until a new
            // mode is stored.
            val lockedMode = captureUseCase.lockedMode.getAndSet(null) as Int?
            if (lockedMode != null) {
                // The current mode is reapplied only when it differs from the mode that was
                // locked; an unchanged mode just clears the pending value.
                if (lockedMode != captureUseCase.currentMode()) {
                    captureUseCase.applyCurrentMode()
                }
                return
            }
        }
    }

    private fun onError(e: Throwable) {}

    companion object {
        /**
         * True for key codes 48 through 57 inclusive and for 35 and 42; every other code gives
         * false.
         */
        @JvmStatic
        fun isDtmfKey(keyCode: Int): Boolean {
            return keyCode in 48..57 ||
                    keyCode == 35 ||
                    keyCode == 42
        }

        /**
         * Encodes a YUV frame to JPEG using the crop, quality and rotation from the packet. It
         * then rebuilds the packet's geometry so that it describes the cropped output buffer.
         */
        @JvmStatic
        @Throws(CaptureException::class)
        fun toJpegImage(packetInput: PacketInput): ImagePacket {
            val inputData = packetInput.packet
            val image = inputData.data as CameraImage
            val cropRect = inputData.cropRect
            val jpeg: ByteArray =
                try {
                    JpegConversion.yuvToJpeg(image, cropRect, packetInput.jpegQuality, inputData.rotationDegrees)
                } catch (e: EncodingFailedException) {
                    // An encoding failure is reported with code 1, and a failure to read the Exif
                    // with code 0. The output format is always JPEG.
                    throw CaptureException("Failed to encode the image to JPEG.", 1, e)
                }
            val exif: ExifData =
                try {
                    // Exif is parsed back from the newly encoded JPEG bytes, not taken from the
                    // input packet.
                    ExifData(ExifReader(ByteArrayInputStream(jpeg)))
                } catch (e: IOException) {
                    throw CaptureException("Failed to extract Exif from YUV-generated JPEG", 0, e)
                }
            // The encoded image holds only the cropped area, so its size is the crop size and its
            // crop rect starts at the origin. Example: crop (100, 50, 740, 530) gives size 640x480
            // and crop (0, 0, 640, 480).
            val size = Size(cropRect.width(), cropRect.height())
            val newCropRect = Rect(0, 0, cropRect.width(), cropRect.height())
            val rotationDegrees = inputData.rotationDegrees
            val transform = Matrix(inputData.sensorToBufferTransform)
            // Shifts the sensor-to-buffer transform by the crop offset so that it maps into the
            // cropped buffer; in the example above, the translation is by (-100, -50).
            transform.postTranslate(-cropRect.left.toFloat(), -cropRect.top.toFloat())
            return ImagePacket(
                jpeg,
                exif,
                ImageFormat.JPEG,
                size,
                newCropRect,
                rotationDegrees,
                transform,
                inputData.captureResult,
            )
        }

        /**
         * Installs the delegate that get uses for kind 19. It may be set only once: a second call
         * throws IllegalStateException and leaves the first delegate in place.
         */
        @JvmStatic
        fun setDelegate(dispatcher: CameraDispatcher, delegate: InstanceFactory<*>) {
            if (dispatcher.target as InstanceFactory<*>? != null) {
                throw IllegalStateException()
            }
            dispatcher.target = delegate
        }
    }
}
