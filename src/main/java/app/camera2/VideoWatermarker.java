/*
 * process runs transcode and then release. Every codec, surface, GL and muxer handle lives in a
 * field, so release can free whatever was created before a failure. Data flows from the extractor
 * through feedDecoder into the decoder, then to decoderSurface and surfaceTexture. The main-thread
 * FrameListener flags frameState, drawFrame paints the picture and the overlay into the EGL
 * surface over the encoder's input, and drainEncoder moves encoded buffers into the muxer, pulling
 * in audio up to each video timestamp. All GL calls need the context made current in setUpEgl, so
 * the whole job stays on the calling thread.
 */
package app.camera2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.SystemClock;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * 视频水印成片：解码母版视频轨，逐帧用 GL 画出画面并叠加水印卡片，再编码为 H.264 写入 mp4；
 * 音频轨按原样复制，旋转角度沿用母版。需要设备的编解码器与 EGL，process() 在调用线程上完成全部工作。
 */
public final class VideoWatermarker {

    private static final String OUTPUT_MIME = "video/avc";
    // Codec waits are short so the loop keeps feeding, drawing and draining in turn.
    private static final long TIMEOUT_US = 10000L;
    /**
     * How long awaitFrame may wait for the frame callback after a decoded buffer was released for
     * rendering; past it the job throws.
     */
    private static final long FRAME_TIMEOUT_MS = 3000L;
    // No decoder or encoder output for this long means a stuck codec; the job fails instead of
    // blocking the single media thread forever.
    private static final long STALL_TIMEOUT_MS = 10000L;
    /**
     * Only declared to the encoder; output timestamps come from the decoded frames, so a source at
     * another rate keeps its own timing.
     */
    private static final int FRAME_RATE = 30;
    /**
     * A 256 KiB floor for the audio copy buffer, used when the track reports a smaller maximum
     * sample size or none.
     */
    private static final int AUDIO_BUFFER_MIN = 256 * 1024;

    public final File source;
    public final File output;
    public final WatermarkModel watermark;
    public final String taskId;
    /**
     * Receives fractions from 0 to 1 on the thread running process.
     */
    public final ResultCallbackFunction onProgress;

    /**
     * Shared with the FrameListener, which sets its flag from the main thread.
     */
    private final FrameState frameState = new FrameState();
    /**
     * Both BufferInfo objects are reused for every buffer rather than allocated per call.
     */
    private final MediaCodec.BufferInfo encoderInfo = new MediaCodec.BufferInfo();
    private final MediaCodec.BufferInfo audioInfo = new MediaCodec.BufferInfo();
    private MediaExtractor videoExtractor;
    private MediaExtractor audioExtractor;
    private MediaFormat audioFormat;
    private ByteBuffer audioBuffer;
    /**
     * Starts true, so copyAudioUntil does nothing for a source without audio; it turns false only
     * once an audio track is selected.
     */
    private boolean audioDone = true;
    private MediaCodec decoder;
    private MediaCodec encoder;
    private MediaMuxer muxer;
    /**
     * True from muxer.start until muxer.stop. It is checked to reject a second format change, to
     * refuse samples before start, and to detect a job that wrote no video.
     */
    private boolean muxerStarted;
    /**
     * Both stay -1 until the muxer's tracks are added.
     */
    private int videoTrackOut = -1;
    private int audioTrackOut = -1;
    private Surface encoderSurface;
    private Surface decoderSurface;
    private SurfaceTexture surfaceTexture;
    /**
     * The NO_ sentinels mark handles not created yet, which release skips; setUpEgl puts them back
     * when a step fails.
     */
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private TextureRenderer renderer;
    private int overlayTexture;
    /**
     * 0 when the source gives no duration, which turns off the progress between 0 and 1.
     */
    private long durationUs;
    /**
     * The last fraction sent; a later one goes out only when it is at least 0.01 above this.
     */
    private double lastProgress;
    /**
     * Time of the last decoder or encoder output; the stall check measures from here.
     */
    private long lastActivityMs;

    public VideoWatermarker(File source, File output, WatermarkModel watermark, String taskId, ResultCallbackFunction onProgress) {
        this.source = source;
        this.output = output;
        this.watermark = watermark;
        this.taskId = taskId;
        this.onProgress = onProgress;
    }

    /**
     * Writes the watermarked copy to output. Progress goes out as 0, then in steps of at least
     * 1 % while frames are encoded, then 1 once the mp4 is complete. Any failure throws; the
     * caller removes the partial output.
     */
    public final void process() throws IOException, InterruptedException {
        try {
            transcode();
        } finally {
            // Runs after success too; by then the muxer has been stopped, so release only frees
            // it.
            release();
        }
    }

    /**
     * Setup order matters. The encoder's input surface must exist before EGL can wrap it, textures
     * need the current context, the SurfaceTexture needs the OES texture, and the decoder needs
     * the surface made from it.
     */
    private void transcode() throws IOException, InterruptedException {
        videoExtractor = new MediaExtractor();
        videoExtractor.setDataSource(source.getAbsolutePath());
        // The first video track in index order is used.
        int videoTrack = findTrack(videoExtractor, "video/");
        if (videoTrack < 0) {
            throw new IllegalStateException("视频母版没有视频轨道");
        }
        videoExtractor.selectTrack(videoTrack);
        MediaFormat inputFormat = videoExtractor.getTrackFormat(videoTrack);
        String inputMime = inputFormat.getString(MediaFormat.KEY_MIME);
        // Encoders want even sizes; losing one odd column or row is not visible.
        int width = inputFormat.getInteger(MediaFormat.KEY_WIDTH) & ~1;
        int height = inputFormat.getInteger(MediaFormat.KEY_HEIGHT) & ~1;
        // A reported width or height of 1 becomes 0 after the mask and is rejected here too.
        if (inputMime == null || width <= 0 || height <= 0) {
            throw new IllegalStateException("视频母版格式无效");
        }
        // Frames stay in the stored orientation and the rotation goes into the output's
        // orientation hint, the same way the source carries it.
        int rotation = inputFormat.containsKey(MediaFormat.KEY_ROTATION) ? inputFormat.getInteger(MediaFormat.KEY_ROTATION) : 0;
        // Folds any angle into 0..359; for example, -90 gives 270 and 450 gives 90.
        rotation = ((rotation % 360) + 360) % 360;
        durationUs = inputFormat.containsKey(MediaFormat.KEY_DURATION) ? inputFormat.getLong(MediaFormat.KEY_DURATION) : 0L;

        // A second extractor reads the audio track, so its samples can be copied in step with
        // the encoded video without re-encoding.
        audioExtractor = new MediaExtractor();
        audioExtractor.setDataSource(source.getAbsolutePath());
        int audioTrack = findTrack(audioExtractor, "audio/");
        if (audioTrack >= 0) {
            audioExtractor.selectTrack(audioTrack);
            audioFormat = audioExtractor.getTrackFormat(audioTrack);
            // A missing size reads as 0, so Math.max picks the floor; a reported 8192 still gets
            // 262144 bytes.
            int maxInput = audioFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ? audioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 0;
            audioBuffer = ByteBuffer.allocateDirect(Math.max(maxInput, AUDIO_BUFFER_MIN));
            audioDone = false;
        }

        MediaFormat outputFormat = MediaFormat.createVideoFormat(OUTPUT_MIME, width, height);
        // With surface input the encoder takes frames from createInputSurface, so no input buffers
        // are queued, and the end of input goes through signalEndOfInputStream.
        outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Five bits per pixel per second; for example, 1920 × 1080 gives 10,368,000 bit/s.
        outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 5);
        outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        // One second between sync frames.
        outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        encoder = MediaCodec.createEncoderByType(OUTPUT_MIME);
        encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoderSurface = encoder.createInputSurface();

        // GL draws into the encoder's input surface; everything below needs this context current.
        setUpEgl(encoderSurface);
        renderer = new TextureRenderer(width, height, 0);
        // 0 is not a valid GL program name, so a failed shader build stops the job before any
        // frame.
        if (renderer.oesProgram == 0 || renderer.program == 0) {
            throw new IllegalStateException("GL 程序创建失败");
        }
        // Decoded frames arrive as an external OES texture; the overlay is an ordinary 2D texture.
        renderer.textureId = createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        overlayTexture = createTexture(GLES20.GL_TEXTURE_2D);
        // The overlay is drawn once here, and the same texture is blended onto every frame.
        uploadOverlay(width, height, rotation);
        surfaceTexture = new SurfaceTexture(renderer.textureId);
        // This thread has no Looper, so frame callbacks arrive on the main thread and wake the
        // wait in awaitFrame.
        surfaceTexture.setOnFrameAvailableListener(new FrameListener(frameState, 0));
        decoderSurface = new Surface(surfaceTexture);
        encoder.start();

        // Without this the decoder would turn its surface output by the source rotation as well.
        inputFormat.setInteger(MediaFormat.KEY_ROTATION, 0);
        decoder = MediaCodec.createDecoderByType(inputMime);
        decoder.configure(inputFormat, decoderSurface, null, 0);
        decoder.start();

        // Created now but started only in drainEncoder, once the encoder's format is known.
        muxer = new MediaMuxer(output.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // MediaMuxer accepts the hint only before start, which drainEncoder calls later.
        muxer.setOrientationHint(rotation);

        onProgress.invoke(0.0d);
        MediaCodec.BufferInfo decoderInfo = new MediaCodec.BufferInfo();
        // inputDone means end of stream was queued to the decoder; decoderDone means the decoder's
        // end was seen and the encoder told; encoderDone means the encoder's end was seen, which
        // ends the loop.
        boolean inputDone = false;
        boolean decoderDone = false;
        boolean encoderDone = false;
        lastActivityMs = SystemClock.elapsedRealtime();
        while (!encoderDone) {
            if (!inputDone) {
                // At most one sample per pass, so feeding never starves the drawing and draining
                // below.
                inputDone = feedDecoder();
            }
            if (!decoderDone) {
                // Negative codes such as try-again or a format change are ignored; only a real
                // buffer counts as activity.
                int index = decoder.dequeueOutputBuffer(decoderInfo, TIMEOUT_US);
                if (index >= 0) {
                    lastActivityMs = SystemClock.elapsedRealtime();
                    // An empty buffer (the bare end-of-stream marker) carries no picture.
                    boolean render = decoderInfo.size != 0;
                    // Rendering sends the picture to decoderSurface, and the SurfaceTexture then
                    // fires the frame callback.
                    decoder.releaseOutputBuffer(index, render);
                    if (render) {
                        // Waits for that callback so updateTexImage latches this very frame rather
                        // than a stale one; a callback that never comes makes the job throw after
                        // 3 s.
                        frameState.awaitFrame(FRAME_TIMEOUT_MS);
                        drawFrame();
                        // Microseconds to nanoseconds; for example, 33,366 µs becomes 33,366,000
                        // ns, and the encoder's output carries this timestamp.
                        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, decoderInfo.presentationTimeUs * 1000L);
                        // The swap hands the drawn frame to the encoder's input surface.
                        if (!EGL14.eglSwapBuffers(eglDisplay, eglSurface)) {
                            throw new IllegalStateException("EGL 提交画面失败：" + EGL14.eglGetError());
                        }
                    }
                    // An end-of-stream buffer that carries a picture is drawn first; only then is
                    // the encoder told no more frames follow.
                    if ((decoderInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        encoder.signalEndOfInputStream();
                        decoderDone = true;
                    }
                }
            }
            // Waiting on the encoder only pays once no more frames are coming.
            encoderDone = drainEncoder(decoderDone ? TIMEOUT_US : 0L);
            // Feeding does not count as activity: if 10,001 ms pass with no decoder or encoder
            // output, the job throws.
            if (!encoderDone && SystemClock.elapsedRealtime() - lastActivityMs > STALL_TIMEOUT_MS) {
                throw new IllegalStateException("视频转码停滞");
            }
        }
        // The encoder reached its end without ever reporting a format, so nothing was written to
        // the muxer.
        if (!muxerStarted) {
            throw new IllegalStateException("视频母版没有可用画面");
        }
        // Audio that runs past the last video frame is kept too.
        copyAudioUntil(Long.MAX_VALUE);
        // stop completes the mp4, and only after it is 1 reported.
        muxer.stop();
        muxerStarted = false;
        onProgress.invoke(1.0d);
    }

    /**
     * Returns the first track whose mime starts with the prefix, or -1 when none does, including
     * for a file with no tracks.
     */
    private static int findTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }

    /** Queues one compressed sample; returns true once end of stream has been queued. */
    private boolean feedDecoder() {
        int index = decoder.dequeueInputBuffer(TIMEOUT_US);
        // No free input buffer within 10 ms; the next loop pass tries again.
        if (index < 0) {
            return false;
        }
        ByteBuffer buffer = decoder.getInputBuffer(index);
        // readSampleData returns a negative size once the track is exhausted; a null buffer is
        // handled the same way.
        int size = buffer == null ? -1 : videoExtractor.readSampleData(buffer, 0);
        if (size < 0) {
            // An empty buffer flagged end of stream, which the decoder later passes on through its
            // output.
            decoder.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return true;
        }
        // The sample time becomes the presentation time that the decoded picture and then the
        // encoded frame carry on.
        decoder.queueInputBuffer(index, 0, size, videoExtractor.getSampleTime(), 0);
        videoExtractor.advance();
        return false;
    }

    /**
     * Takes every encoded buffer that is ready, so the encoder never runs out of output buffers
     * while a frame is being submitted. Returns true at the encoder's end of stream.
     */
    private boolean drainEncoder(long timeoutUs) {
        while (true) {
            // With a timeout of 0 the loop returns as soon as nothing is ready.
            int index = encoder.dequeueOutputBuffer(encoderInfo, timeoutUs);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return false;
            }
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The muxer can start only now: the encoder's format carries its codec config.
                if (muxerStarted) {
                    throw new IllegalStateException("视频编码格式重复变化");
                }
                // Both tracks must be added before start, so the audio track is added here too,
                // even though its samples come later.
                videoTrackOut = muxer.addTrack(encoder.getOutputFormat());
                if (audioFormat != null) {
                    audioTrackOut = muxer.addTrack(audioFormat);
                }
                muxer.start();
                muxerStarted = true;
                continue;
            }
            if (index < 0) {
                // Other negative codes, such as a change of output buffers, are skipped and the
                // loop asks again.
                continue;
            }
            // Any real buffer counts as activity, including config and end-of-stream buffers.
            lastActivityMs = SystemClock.elapsedRealtime();
            ByteBuffer data = encoder.getOutputBuffer(index);
            // Codec config already reached the muxer through the output format.
            boolean config = (encoderInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
            if (data != null && !config && encoderInfo.size > 0) {
                if (!muxerStarted) {
                    throw new IllegalStateException("视频编码格式缺失");
                }
                // Limits the buffer to the valid bytes the codec reported.
                data.position(encoderInfo.offset);
                data.limit(encoderInfo.offset + encoderInfo.size);
                // Audio up to this video timestamp goes in first, so the two tracks reach the
                // muxer in roughly time order; video at 500,000 µs first writes every pending
                // audio sample at or before 500,000.
                copyAudioUntil(encoderInfo.presentationTimeUs);
                muxer.writeSampleData(videoTrackOut, data, encoderInfo);
                reportProgress(encoderInfo.presentationTimeUs);
            }
            // Every buffer is given back, written or not, or the encoder would run out of output
            // buffers.
            encoder.releaseOutputBuffer(index, false);
            // The end flag may come on an empty buffer, which the size check above already
            // skipped.
            if ((encoderInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                return true;
            }
        }
    }

    /** Copies source audio samples up to and including ptsUs, unchanged, into the muxer. */
    private void copyAudioUntil(long ptsUs) {
        // A sample later than ptsUs stays unread, so the next call resumes with it; Long.MAX_VALUE
        // drains the rest.
        while (!audioDone) {
            long sampleTime = audioExtractor.getSampleTime();
            // A negative time means the extractor has no more samples.
            if (sampleTime < 0) {
                audioDone = true;
                return;
            }
            if (sampleTime > ptsUs) {
                return;
            }
            int size = audioExtractor.readSampleData(audioBuffer, 0);
            if (size < 0) {
                audioDone = true;
                return;
            }
            // Only the sync flag is carried over, mapped to the muxer's key-frame flag.
            int flags = (audioExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            // Offset 0 because readSampleData wrote from the start of the buffer.
            audioInfo.set(0, size, sampleTime, flags);
            muxer.writeSampleData(audioTrackOut, audioBuffer, audioInfo);
            audioExtractor.advance();
        }
    }

    private void reportProgress(long ptsUs) {
        // Without a duration no fraction can be computed, so only the 0 and 1 from transcode go
        // out.
        if (durationUs <= 0) {
            return;
        }
        // 1 is left for the end, after the muxer has finished the file.
        double fraction = Math.min(0.99d, Math.max(0.0d, (double) ptsUs / durationUs));
        // For example, duration 10,000,000 µs and pts 2,505,000 give 0.2505; if 0.25 was last
        // sent, the 0.0005 step is below 0.01 and nothing goes out. Times past the duration cap at
        // 0.99, and negative times clamp to 0.
        if (fraction - lastProgress < 0.01d) {
            return;
        }
        lastProgress = fraction;
        onProgress.invoke(fraction);
    }

    /**
     * Makes an EGL context current on this thread, with a window surface over the encoder's input,
     * so every swap feeds the encoder. A failing step resets its own handle to the NO_ sentinel,
     * which keeps release from touching it.
     */
    private void setUpEgl(Surface surface) {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (eglDisplay == null || eglDisplay == EGL14.EGL_NO_DISPLAY) {
            eglDisplay = EGL14.EGL_NO_DISPLAY;
            throw new IllegalStateException("EGL 显示不可用");
        }
        int[] version = new int[2];
        // Receives the EGL major and minor version at indexes 0 and 1.
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            eglDisplay = EGL14.EGL_NO_DISPLAY;
            throw new IllegalStateException("EGL 初始化失败：" + EGL14.eglGetError());
        }
        // RGBA8888, GLES 2 and recordable, as a codec input surface needs.
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGLExt.EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Asks for at most one matching config and takes it.
        if (!EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, count, 0) || count[0] <= 0 || configs[0] == null) {
            throw new IllegalStateException("EGL 没有可录制的配置");
        }
        // Client version 2 matches the ES2 renderable type requested above.
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        if (eglContext == null || eglContext == EGL14.EGL_NO_CONTEXT) {
            eglContext = EGL14.EGL_NO_CONTEXT;
            throw new IllegalStateException("EGL 上下文创建失败：" + EGL14.eglGetError());
        }
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            eglSurface = EGL14.EGL_NO_SURFACE;
            throw new IllegalStateException("EGL 画布创建失败：" + EGL14.eglGetError());
        }
        // Current only on this thread, so all later GL calls in transcode, uploadOverlay and
        // drawFrame must stay on it.
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new IllegalStateException("EGL 上下文切换失败：" + EGL14.eglGetError());
        }
    }

    /**
     * Creates one texture and leaves it bound to target, with linear filtering and edge clamping;
     * external OES textures accept only clamp-to-edge wrapping.
     */
    private static int createTexture(int target) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(target, ids[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return ids[0];
    }

    /**
     * Draws the card once, as the upright picture shows it, into a bitmap of the stored frame
     * size, and uploads it as the overlay texture. The canvas is turned against the rotation so
     * the card reads upright after the player applies the orientation hint.
     */
    private void uploadOverlay(int width, int height, int rotation) {
        boolean sideways = rotation == 90 || rotation == 270;
        int shownWidth = sideways ? height : width;
        int shownHeight = sideways ? width : height;
        Bitmap overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(overlay);
            // Example: rotation 90 on a stored 1920 × 1080 frame gives a shown size of 1080 ×
            // 1920. The canvas moves to the centre (960, 540), turns -90°, then moves back by
            // (540, 960), so the card laid out upright in 1080 × 1920 lands inside the stored
            // bitmap.
            canvas.translate(width / 2f, height / 2f);
            canvas.rotate(-rotation);
            canvas.translate(-shownWidth / 2f, -shownHeight / 2f);
            WatermarkRenderer.INSTANCE.render(canvas, shownWidth, shownHeight, watermark);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayTexture);
            // GL copies the pixels on upload, so the bitmap can be recycled right after.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, overlay, 0);
        } finally {
            overlay.recycle();
        }
    }

    /** Latches the newest decoded frame and draws it with the overlay blended on top. */
    private void drawFrame() {
        // Latching needs this thread's current context; awaitFrame has already made sure a new
        // frame is there.
        surfaceTexture.updateTexImage();
        // The SurfaceTexture's transform goes into renderer.texMatrix and is passed to the shader
        // as uTexMatrix.
        surfaceTexture.getTransformMatrix(renderer.texMatrix);
        GLES20.glViewport(0, 0, renderer.width, renderer.height);
        // Cleared to opaque black so areas the quad does not cover never show the previous frame.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        int oesProgram = renderer.oesProgram;
        GLES20.glUseProgram(oesProgram);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, renderer.textureId);
        // Texture unit 0, the one activated above, feeds both passes.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(oesProgram, "sTexture"), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(oesProgram, "uTexMatrix"), 1, false, renderer.texMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(oesProgram, "uRotation"), 1, false, renderer.rotationMatrix, 0);
        drawQuad(oesProgram, renderer.texCoordBuffer);

        // Bitmaps are uploaded premultiplied, hence ONE for the source factor. Bitmap rows run
        // top-down while GL's v runs bottom-up, so the overlay uses the flipped coordinates.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        int program = renderer.program;
        GLES20.glUseProgram(program);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        drawQuad(program, renderer.flippedBuffer);
        // Blending is off again for the next frame's opaque video pass.
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    private void drawQuad(int program, FloatBuffer texCoords) {
        // Locations are looked up on every draw; a missing attribute gives -1 and is not disabled
        // below.
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        TextureRenderer.enableVertexAttrib(position, renderer.vertexBuffer);
        TextureRenderer.enableVertexAttrib(texCoord, texCoords);
        // Four vertices drawn as a triangle strip give two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        if (position >= 0) GLES20.glDisableVertexAttribArray(position);
        if (texCoord >= 0) GLES20.glDisableVertexAttribArray(texCoord);
    }

    /**
     * Frees everything in reverse order of use. Each step sits in its own try, so one failing
     * release does not leak the rest; a muxer that was started but not stopped is left unfinished.
     */
    private void release() {
        // The decoder goes first because it renders into decoderSurface and the SurfaceTexture
        // freed next.
        if (decoder != null) {
            try { decoder.stop(); } catch (Throwable ignore) {}
            try { decoder.release(); } catch (Throwable ignore) {}
        }
        if (decoderSurface != null) {
            try { decoderSurface.release(); } catch (Throwable ignore) {}
        }
        if (surfaceTexture != null) {
            try { surfaceTexture.release(); } catch (Throwable ignore) {}
        }
        // Skipped when setUpEgl never got a display.
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            try {
                // The context is unbound first, because EGL does not free a surface or context
                // that is still current on a thread.
                EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                if (eglSurface != EGL14.EGL_NO_SURFACE) EGL14.eglDestroySurface(eglDisplay, eglSurface);
                if (eglContext != EGL14.EGL_NO_CONTEXT) EGL14.eglDestroyContext(eglDisplay, eglContext);
                // Frees this thread's own EGL state before the display is terminated.
                EGL14.eglReleaseThread();
                EGL14.eglTerminate(eglDisplay);
            } catch (Throwable ignore) {}
        }
        // The encoder is stopped only after the EGL surface over its input surface is gone.
        if (encoder != null) {
            try { encoder.stop(); } catch (Throwable ignore) {}
            try { encoder.release(); } catch (Throwable ignore) {}
        }
        if (encoderSurface != null) {
            try { encoderSurface.release(); } catch (Throwable ignore) {}
        }
        if (muxer != null) {
            try { muxer.release(); } catch (Throwable ignore) {}
        }
        if (audioExtractor != null) {
            try { audioExtractor.release(); } catch (Throwable ignore) {}
        }
        if (videoExtractor != null) {
            try { videoExtractor.release(); } catch (Throwable ignore) {}
        }
    }
}
