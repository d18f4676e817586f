/*
 * Exercises the "watchdog/media" channel of MainActivity under Robolectric. Gallery saves go into
 * FakeMediaStore, registered for the "media" authority, or into the public folders below SDK 29.
 * Frames come through the shadow MediaMetadataRetriever and WAV audio through the shadow
 * MediaExtractor; the video watermark's failure path and openWithSystem's file-provider intent are
 * covered too. Each test writes its inputs into a capture folder under the external files dir and
 * calls a method through DartSide. It then checks the reply, which is either a value or a single
 * error code, and the side effects: store rows, files left behind, started intents and channel
 * events.
 */
package com.elmenix.watchdog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The "watchdog/media" jobs: gallery saves, frames, the audio track as WAV, the video watermark's
 * failure path and opening a file. (The photo watermark is in WatermarkRenderTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class MediaChannelTest {

    private static final String MEDIA = "watchdog/media";
    /**
     * Collection URIs the saves insert into; the fake store appends a numeric id to each new row.
     */
    private static final String IMAGES = "content://media/external_primary/images/media";
    private static final String VIDEOS = "content://media/external_primary/video/media";
    /**
     * Album folder name expected under both Pictures and Movies, in MediaStore rows and in the
     * public folders alike.
     */
    private static final String ALBUM = "火场智控";

    private final DartSide dart = new DartSide();
    private final FakeMediaStore store = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    /**
     * Every input file is written here; frames and WAV files are expected to come out beside them.
     */
    private final File capture = new File(dart.activity.getExternalFilesDir(null), "capture");

    /**
     * Arguments alternate key and value: args("path", "a", "count", 2) gives {path=a, count=2}. An
     * odd count throws, a repeated key keeps its last value, and args() gives an empty map for the
     * missing-argument cases.
     */
    private static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private DartSide.Reply media(String method, Object... keysAndValues) {
        return dart.call(MEDIA, method, args(keysAndValues));
    }

    /**
     * Asserts exactly one reply and returns its error code, which is null for a success.
     */
    private static String error(DartSide.Reply reply) {
        assertEquals("replies", 1, reply.count);
        return reply.errorCode;
    }

    /**
     * Creates the capture folder on demand. With no bytes it leaves an empty file, which some
     * cases use as a file without tracks.
     */
    private File file(String name, byte... bytes) throws IOException {
        capture.mkdirs();
        File file = new File(capture, name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * 16-bit little-endian samples, two bytes each: 1000 (0x03E8) becomes E8 03.
     */
    private static byte[] pcm(short[] samples) {
        ByteBuffer bytes = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (short sample : samples) {
            bytes.putShort(sample);
        }
        return bytes.array();
    }

    /**
     * The map each watermark_progress event must equal, field for field, in dart.events.
     */
    private static Map<String, Object> progress(String taskId, double progress) {
        Map<String, Object> event = new HashMap<>();
        event.put("type", "watermark_progress");
        event.put("taskId", taskId);
        event.put("progress", progress);
        return event;
    }

    // ---------------------------------------------------------------- saveToGallery, savePairToGallery

    @Test
    public void saveToGalleryPublishesAPhotoUnderPicturesAndAVideoUnderMovies() throws Exception {
        File photo = file("SRC_IMG_1.jpg", (byte) 1, (byte) 2, (byte) 3);
        File video = file("VID_1_WM.MP4", (byte) 4, (byte) 5);

        // One insert per save: the photo gets id 1 and the video id 2, so each lands in its own
        // collection with no extra rows.
        assertEquals(IMAGES + "/1", media("saveToGallery", "path", photo.getPath()).value());
        assertEquals(VIDEOS + "/2", media("saveToGallery", "path", video.getPath()).value());

        ContentValues image = store.row(IMAGES + "/1");
        assertEquals("SRC_IMG_1.jpg", image.getAsString("_display_name"));
        assertEquals("image/jpeg", image.getAsString("mime_type"));
        assertEquals("Pictures/" + ALBUM + "/", image.getAsString("relative_path"));
        assertEquals(0, (int) image.getAsInteger("is_pending"));
        // Read back from the file openFile recorded as _data, so this shows the bytes really went
        // through the provider.
        assertArrayEquals(new byte[] {1, 2, 3}, store.bytes(image));
        ContentValues movie = store.row(VIDEOS + "/2");
        // The display name's extension is lowercased (".MP4" becomes ".mp4") while the rest of the
        // name is kept.
        assertEquals("VID_1_WM.mp4", movie.getAsString("_display_name"));
        assertEquals("video/mp4", movie.getAsString("mime_type"));
        assertEquals("Movies/" + ALBUM + "/", movie.getAsString("relative_path"));
        assertEquals(0, (int) movie.getAsInteger("is_pending"));
        assertArrayEquals(new byte[] {4, 5}, store.bytes(movie));
    }

    @Test
    public void saveToGalleryReusesAPublishedRowAndLeavesNoRowWhenCopyOrPublishFails() throws Exception {
        File photo = file("SRC_IMG_1.jpg", (byte) 1);
        // A pending row (is_pending 1) with the same name comes first, then a published one.
        store.add(IMAGES, "SRC_IMG_1.jpg", "Pictures/" + ALBUM, 1);
        Uri published = store.add(IMAGES, "SRC_IMG_1.jpg", "Pictures/" + ALBUM, 0);
        // The reply names the published row, not the pending one, and no third row is made.
        assertEquals(published.toString(), media("saveToGallery", "path", photo.getPath()).value());
        assertEquals(2, store.rows.size());

        File other = file("SRC_IMG_2.jpg", (byte) 2);
        // A copy failure and a publish failure both answer save_failed. In each case the row just
        // inserted is removed again, so the count stays at 2.
        store.failCopy.add("SRC_IMG_2.jpg");
        assertEquals("save_failed", error(media("saveToGallery", "path", other.getPath())));
        store.failCopy.clear();
        store.failPublish = true;
        assertEquals("save_failed", error(media("saveToGallery", "path", other.getPath())));
        assertEquals(2, store.rows.size());
    }

    @Test
    public void savePairToGalleryRepliesBothUrisOrRemovesWhatItCreatedNewestFirst() throws Exception {
        File copy = file("IMG_1_WM.jpg", (byte) 1);
        File source = file("SRC_IMG_1.jpg", (byte) 2);
        DartSide.Reply saved = dart.call(MEDIA, "savePairToGallery", args("watermarkedPath", copy.getPath(), "sourcePath", source.getPath()));
        // The watermarked copy is saved first (id 1) and the source second (id 2); the reply lists
        // them in that order.
        assertEquals(Arrays.asList(IMAGES + "/1", IMAGES + "/2"), saved.value());
        assertEquals(0, (int) store.row(IMAGES + "/1").getAsInteger("is_pending"));
        assertEquals("SRC_IMG_1.jpg", store.row(IMAGES + "/2").getAsString("_display_name"));
        assertEquals(0, (int) store.row(IMAGES + "/2").getAsInteger("is_pending"));

        // The source fails: the copy's new row goes again; a reused copy row stays.
        File copy2 = file("VID_2_WM.mp4", (byte) 3);
        File source2 = file("SRC_VID_2.mp4", (byte) 4);
        // Id trace: the first failing pair inserts 3 and 4 and removes both. The second reuses /1
        // for the already published copy, inserts 5 and removes only that. So store.uris() still
        // shows just the first pair.
        store.failCopy.add("SRC_VID_2.mp4");
        assertEquals("save_failed", error(dart.call(MEDIA, "savePairToGallery", args("watermarkedPath", copy2.getPath(), "sourcePath", source2.getPath()))));
        assertEquals("save_failed", error(dart.call(MEDIA, "savePairToGallery", args("watermarkedPath", copy.getPath(), "sourcePath", source2.getPath()))));
        assertEquals(Arrays.asList(IMAGES + "/1", IMAGES + "/2"), store.uris());

        // Publishing fails after both rows were made: both go, the newest first.
        store.failCopy.clear();
        store.failPublish = true;
        // Cleared so the list holds only this call's deletes. Both copies succeed as 6 and 7,
        // publishing fails, and 7 goes before 6.
        store.deleted.clear();
        assertEquals("save_failed", error(dart.call(MEDIA, "savePairToGallery", args("watermarkedPath", copy2.getPath(), "sourcePath", source2.getPath()))));
        assertEquals(Arrays.asList(IMAGES + "/1", IMAGES + "/2"), store.uris());
        assertEquals(Arrays.asList(VIDEOS + "/7", VIDEOS + "/6"), store.deleted);
    }

    @Test
    public void belowSdk29SavesGoToThePublicFolderThroughAPartFile() throws Exception {
        // The permission is granted first so the save needs no prompt, and SDK 28 takes the
        // direct-file path.
        shadowOf(dart.activity.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ALBUM);
            album.mkdirs();
            // A leftover part file from an earlier run. Saving must replace it and finally leave
            // only the finished file.
            File stale = new File(album, "SRC_IMG_1.jpg.part");
            Files.write(stale.toPath(), new byte[] {9});
            File photo = file("SRC_IMG_1.jpg", (byte) 1, (byte) 2, (byte) 3);
            File saved = new File(album, "SRC_IMG_1.jpg");
            assertEquals(Uri.fromFile(saved).toString(), media("saveToGallery", "path", photo.getPath()).value());
            assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(saved.toPath()));
            assertFalse(stale.exists());
            assertTrue(store.rows.isEmpty());

            // A file of the same length there counts as saved already and is kept as it is.
            Files.write(photo.toPath(), new byte[] {7, 8, 9});
            assertEquals(Uri.fromFile(saved).toString(), media("saveToGallery", "path", photo.getPath()).value());
            assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(saved.toPath()));

            // The pair: the source can't be written (a file where its folder should be), so the copy goes again.
            File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            movies.mkdirs();
            Files.write(new File(movies, ALBUM).toPath(), new byte[] {0});
            File copy = file("IMG_2_WM.jpg", (byte) 5);
            File source = file("SRC_VID_2.mp4", (byte) 6);
            assertEquals("save_failed", error(dart.call(MEDIA, "savePairToGallery", args("watermarkedPath", copy.getPath(), "sourcePath", source.getPath()))));
            assertEquals(Arrays.asList("SRC_IMG_1.jpg"), Arrays.asList(album.list()));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    // ---------------------------------------------------------------- extractFrames

    private List<String> frames(String... names) {
        List<String> paths = new ArrayList<>();
        for (String name : names) {
            paths.add(new File(capture, "frames_SRC_VID_1/" + name).getAbsolutePath());
        }
        return paths;
    }

    /**
     * Decodes only the bounds, so no pixels are allocated, and returns "widthxheight".
     */
    private static String size(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        return bounds.outWidth + "x" + bounds.outHeight;
    }

    @Test
    public void extractFramesTakesFramesSpreadOverTheVideoAndScalesWideOnes() throws Exception {
        String video = file("SRC_VID_1.mp4", (byte) 1).getAbsolutePath();
        // The duration is 10000 ms. Frames are registered in microseconds (ms * 1000), matching
        // the retriever's time unit. Only the 5000 ms frame is 640x480, to show that narrow frames
        // are left alone.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        for (long ms : new long[] {1000, 2600, 4200, 5000, 5800, 7400, 9000}) {
            ShadowMediaMetadataRetriever.addFrame(video, ms * 1000,
                    ms == 5000 ? Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888) : Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888));
        }

        // No count: 3, at 10 %, 50 % and 90 %; the count is kept within 1..6, one frame is the middle.
        List<?> three = (List<?>) media("extractFrames", "path", video).value();
        // Frames run from 10 % to 90 % of the duration in count-1 equal steps: for 3 that is 1000,
        // 5000, 9000 (steps of 4000). Count 0 becomes 1, the middle 5000; count 9 becomes 6,
        // giving 1000 + i*1600 for i = 0..5.
        assertEquals(frames("frame_0_1000.jpg", "frame_1_5000.jpg", "frame_2_9000.jpg"), three);
        assertEquals(frames("frame_0_5000.jpg"), media("extractFrames", "path", video, "count", 0).value());
        assertEquals(frames("frame_0_1000.jpg", "frame_1_2600.jpg", "frame_2_4200.jpg", "frame_3_5800.jpg", "frame_4_7400.jpg",
                "frame_5_9000.jpg"), media("extractFrames", "path", video, "count", 9).value());

        // Wider than 1280 is scaled to 1280 keeping the shape; narrower stays as it is.
        assertEquals("1280x720", size((String) three.get(0)));
        assertEquals("640x480", size((String) three.get(1)));
    }

    @Test
    public void extractFramesRepliesAnEmptyListWhenAnythingFails() throws Exception {
        String video = file("SRC_VID_1.mp4", (byte) 1).getAbsolutePath();
        // All three failures still answer success with an empty list, not an error: no duration
        // metadata, no file, and a retriever that throws on this source.
        assertEquals("no duration", Collections.emptyList(), media("extractFrames", "path", video).value());
        assertEquals("no file", Collections.emptyList(), media("extractFrames", "path", new File(capture, "none.mp4").getPath()).value());
        String broken = file("SRC_VID_2.mp4", (byte) 2).getAbsolutePath();
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken), new IllegalArgumentException("unreadable"));
        assertEquals("unreadable", Collections.emptyList(), media("extractFrames", "path", broken).value());

        // The second frame can't be written: the first, already written, is not reported either.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        for (long ms : new long[] {1000, 5000, 9000}) {
            ShadowMediaMetadataRetriever.addFrame(video, ms * 1000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        }
        // A directory put at the second frame's path makes writing that JPEG fail. The reply is
        // empty even though frame_0 was written.
        assertTrue(new File(frames("frame_1_5000.jpg").get(0)).mkdirs());
        assertEquals("write failed", Collections.emptyList(), media("extractFrames", "path", video).value());
    }

    // ---------------------------------------------------------------- extractAudioWav

    /** Samples of a WAV file after checking its 44-byte header: RIFF, PCM16, mono, 16000 Hz. */
    private static short[] wavSamples(File wav) throws IOException {
        ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Everything after the 44-byte header counts as sample data.
        int dataBytes = data.capacity() - 44;
        assertEquals("RIFF", new String(data.array(), 0, 4, StandardCharsets.US_ASCII));
        // The RIFF size field is the file length minus 8, that is 36 header bytes plus the data.
        assertEquals(36 + dataBytes, data.getInt(4));
        assertEquals("WAVEfmt ", new String(data.array(), 8, 8, StandardCharsets.US_ASCII));
        assertEquals(16, data.getInt(16));
        assertEquals("PCM", 1, data.getShort(20));
        assertEquals("channels", 1, data.getShort(22));
        assertEquals("rate", 16000, data.getInt(24));
        // Byte rate 16000 samples * 2 bytes = 32000, and block align is 2 bytes for one 16-bit
        // channel.
        assertEquals("byte rate", 32000, data.getInt(28));
        assertEquals("block", 2, data.getShort(32));
        assertEquals("bits", 16, data.getShort(34));
        assertEquals("data", new String(data.array(), 36, 4, StandardCharsets.US_ASCII));
        assertEquals(dataBytes, data.getInt(40));
        short[] samples = new short[dataBytes / 2];
        // asShortBuffer keeps the buffer's little-endian order and starts at its position, so the
        // view begins at the first sample.
        data.position(44);
        data.asShortBuffer().get(samples);
        return samples;
    }

    @Test
    public void extractAudioWavWritesTheFirstAudioTrackAsMonoPcm16At16kHzBesideTheVideo() throws Exception {
        String video = file("SRC_VID_1.mp4", (byte) 1).getAbsolutePath();
        // A tenth of a second of 48 kHz stereo, left 1000 and right 3000, after a video track.
        short[] stereo = new short[9600];
        for (int i = 0; i < stereo.length; i++) {
            stereo[i] = (short) (i % 2 == 0 ? 1000 : 3000);
        }
        // The video track is added first, so the audio must be found as a later track, not taken
        // as track 0.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video), MediaFormat.createVideoFormat("video/avc", 640, 480), new byte[16]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video), MediaFormat.createAudioFormat("audio/raw", 48000, 2), pcm(stereo));

        File wav = new File(capture, "SRC_VID_1.wav");
        assertEquals(wav.getAbsolutePath(), media("extractAudioWav", "path", video).value());
        short[] samples = wavSamples(wav);
        assertEquals(1600, samples.length);
        for (short sample : samples) {
            // Every mono sample is the channel average (1000 + 3000) / 2 = 2000, which also shows
            // the 48-to-16 kHz step doesn't change a constant signal.
            assertEquals(2000, sample);
        }

        // 8 kHz goes up to 16 kHz, each new sample halfway between its neighbours.
        String slow = file("SRC_VID_2.mp4", (byte) 1).getAbsolutePath();
        // 800 samples at 8 kHz are again a tenth of a second, so doubling gives 1600. The ramp 0,
        // 10, 20 becomes 0, 5, 10, 15.
        short[] ramp = new short[800];
        for (int i = 0; i < ramp.length; i++) {
            ramp[i] = (short) (i * 10);
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(slow), MediaFormat.createAudioFormat("audio/raw", 8000, 1), pcm(ramp));
        assertEquals(new File(capture, "SRC_VID_2.wav").getAbsolutePath(), media("extractAudioWav", "path", slow).value());
        samples = wavSamples(new File(capture, "SRC_VID_2.wav"));
        assertEquals(1600, samples.length);
        assertEquals(Arrays.asList((short) 0, (short) 5, (short) 10, (short) 15),
                Arrays.asList(samples[0], samples[1], samples[2], samples[3]));
    }

    @Test
    public void extractAudioWavRepliesNullWithoutAnAudioTrackOrSamples() throws Exception {
        String silent = file("SRC_VID_1.mp4", (byte) 1).getAbsolutePath();
        // Each case answers a null value, not an error: a video-only file, a file with no tracks
        // at all, and an audio track with no bytes.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(silent), MediaFormat.createVideoFormat("video/avc", 640, 480), new byte[16]);
        assertNull("no audio track", media("extractAudioWav", "path", silent).value());
        assertNull("empty file", media("extractAudioWav", "path", file("SRC_VID_2.mp4").getAbsolutePath()).value());
        String empty = file("SRC_VID_3.mp4", (byte) 1).getAbsolutePath();
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(empty), MediaFormat.createAudioFormat("audio/raw", 48000, 2), new byte[0]);
        assertNull("no samples", media("extractAudioWav", "path", empty).value());

        // A format without a sample rate can't be decoded; a WAV left there before is removed.
        String broken = file("SRC_VID_4.mp4", (byte) 1).getAbsolutePath();
        // Only a MIME type is set, so the format has no sample rate.
        MediaFormat noRate = new MediaFormat();
        noRate.setString(MediaFormat.KEY_MIME, "audio/raw");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(broken), noRate, new byte[64]);
        // A WAV already beside the video must be removed when decoding fails.
        File partial = file("SRC_VID_4.wav", (byte) 1);
        assertNull("undecodable", media("extractAudioWav", "path", broken).value());
        assertFalse(partial.exists());
        // Only the four inputs remain, so none of the failed extractions left a WAV behind.
        assertEquals(Arrays.asList("SRC_VID_1.mp4", "SRC_VID_2.mp4", "SRC_VID_3.mp4", "SRC_VID_4.mp4"), sortedNames(capture));
    }

    private static List<String> sortedNames(File dir) {
        // Sorted because File.list gives no fixed order.
        List<String> names = new ArrayList<>(Arrays.asList(dir.list()));
        Collections.sort(names);
        return names;
    }

    // ---------------------------------------------------------------- renderWatermarkedCopy, mp4

    @Test
    public void videoWatermarkThatCannotRunFailsOnceAndLeavesNoPartFile() throws Exception {
        // Listening on the events channel lets the progress events the job sends be recorded in
        // dart.events.
        dart.messenger.listen("watchdog/camera_events");
        File junk = file("SRC_VID_1.mp4", (byte) 1, (byte) 2);
        // A file with no registered tracks fails at once with a single watermark_failed.
        assertEquals("no video track", "watermark_failed",
                error(media("renderWatermarkedCopy", "path", junk.getPath(), "taskId", "a", "watermark", new HashMap<>())));

        // With a video track it gets as far as the muxer (the .part file, progress 0), then waits for
        // decoded frames, which never reach a GL surface here. SystemClock stands still under
        // Robolectric, so it is moved on until the wait has run out.
        String video = file("SRC_VID_2.mp4", (byte) 1, (byte) 2).getAbsolutePath();
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video), MediaFormat.createVideoFormat("video/avc", 640, 480), new byte[64]);
        // Called through the messenger with a Reply of its own, so the test can keep moving the
        // clock while the job runs in the background.
        DartSide.Reply reply = new DartSide.Reply();
        dart.messenger.invokeMethod(MEDIA, "renderWatermarkedCopy", args("path", video, "taskId", "b", "watermark", new HashMap<>()), reply);
        File part = new File(capture, "VID_2_WM.mp4.part");
        // An empty task queued behind the render; the loop waits until it is done.
        Future<?> finished = dart.activity.plugin.backgroundExecutor.submit(() -> { });
        boolean sawPart = false;
        // Each turn notes whether the part file exists yet, moves the main looper's clock 4
        // seconds and sleeps briefly for the worker thread. The 1000-turn cap fails the test
        // instead of letting it hang.
        for (int i = 0; !finished.isDone(); i++) {
            assertTrue("still rendering", i < 1000);
            sawPart |= part.exists();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            Thread.sleep(20);
        }
        dart.settle();
        assertEquals("watermark_failed", error(reply));
        assertTrue(sawPart);
        // Exactly one event, progress 0 for task "b", was sent before the failure.
        assertEquals(Collections.singletonList(progress("b", 0.0)), dart.events);
        // Neither the part file nor an output is left in the capture folder.
        assertEquals(Arrays.asList("SRC_VID_1.mp4", "SRC_VID_2.mp4"), sortedNames(capture));
    }

    // ---------------------------------------------------------------- openWithSystem

    @Test
    public void openWithSystemShowsTheFileThroughTheProviderWithAReadGrant() throws Exception {
        File video = file("SRC_VID_1.mp4", (byte) 1);
        // The reply value is null; the started intent is checked next.
        assertNull(media("openWithSystem", "path", video.getPath()).value());
        Intent intent = shadowOf(dart.activity).getNextStartedActivity();
        // A file under the external files dir maps to the provider's external_files root, keeping
        // its relative path capture/SRC_VID_1.mp4.
        Uri uri = Uri.parse("content://com.elmenix.watchdog.ota_update_provider/external_files/capture/SRC_VID_1.mp4");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getData());
        assertEquals("video/mp4", intent.getType());
        // The same URI is also set as ClipData, together with the read grant.
        assertEquals(uri, intent.getClipData().getItemAt(0).getUri());
        // Compared with equals, so no flags other than the read grant and new task may be set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());

        Map<String, String> types = new LinkedHashMap<>();
        types.put("SRC_VID_1.wav", "audio/wav");
        types.put("IMG_1_WM.JPG", "image/jpeg");
        types.put("IMG_2_WM.jpeg", "image/jpeg");
        types.put("notes.txt", "*/*");
        for (Map.Entry<String, String> type : types.entrySet()) {
            assertNull(media("openWithSystem", "path", file(type.getKey()).getPath()).value());
            assertEquals(type.getKey(), type.getValue(), shadowOf(dart.activity).getNextStartedActivity().getType());
        }
        File own = new File(dart.activity.getFilesDir(), "log.txt");
        Files.write(own.toPath(), new byte[] {1});
        assertNull(media("openWithSystem", "path", own.getPath()).value());
        // A file in the internal files dir maps to the provider's files root instead.
        assertEquals(Uri.parse("content://com.elmenix.watchdog.ota_update_provider/files/log.txt"),
                shadowOf(dart.activity).getNextStartedActivity().getData());
    }

    @Test
    public void openWithSystemFailsOutsideTheProviderPathsOrWithNoViewer() throws Exception {
        // The cache dir is not one of the provider's roots, so no URI can be made: the call
        // answers open_failed and starts nothing.
        File outside = new File(dart.activity.getCacheDir(), "SRC_VID_1.mp4");
        Files.write(outside.toPath(), new byte[] {1});
        assertEquals("open_failed", error(media("openWithSystem", "path", outside.getPath())));
        assertNull(shadowOf(dart.activity).getNextStartedActivity());

        // With activity checks on and no viewer registered, the start fails and the call answers
        // open_failed.
        shadowOf(dart.activity.getApplication()).checkActivities(true);
        assertEquals("open_failed", error(media("openWithSystem", "path", file("SRC_VID_1.mp4", (byte) 1).getPath())));
    }

    // ---------------------------------------------------------------- arguments

    @Test
    public void missingArgumentsAndFilesGetTheirErrorsAndAnUnknownMethodIsNotImplemented() throws Exception {
        String photo = file("SRC_IMG_1.jpg", (byte) 1).getPath();
        String none = new File(capture, "none.jpg").getPath();
        Map<String, Object> watermark = new HashMap<>();
        // Blank or empty paths count as missing (invalid_path). A missing file is not_found, for
        // either file of a pair. renderWatermarkedCopy answers invalid_argument when it lacks a
        // path or a watermark map, or when the task id is blank.
        Object[][] cases = {
            {"saveToGallery", args(), "invalid_path"},
            {"saveToGallery", args("path", " "), "invalid_path"},
            {"saveToGallery", args("path", none), "not_found"},
            {"savePairToGallery", args("watermarkedPath", photo), "invalid_path"},
            {"savePairToGallery", args("watermarkedPath", none, "sourcePath", photo), "not_found"},
            {"savePairToGallery", args("watermarkedPath", photo, "sourcePath", none), "not_found"},
            {"extractFrames", args("count", 2), "invalid_path"},
            {"extractAudioWav", args("path", ""), "invalid_path"},
            {"renderWatermarkedCopy", args("path", photo, "taskId", "t"), "invalid_argument"},
            {"renderWatermarkedCopy", args("path", photo, "taskId", " ", "watermark", watermark), "invalid_argument"},
            {"renderWatermarkedCopy", args("taskId", "t", "watermark", watermark), "invalid_argument"},
            {"renderWatermarkedCopy", args("path", none, "taskId", "t", "watermark", watermark), "not_found"},
            {"openWithSystem", args(), "invalid_path"},
            {"openWithSystem", args("path", none), "not_found"},
            {"noSuchMethod", args(), "notImplemented"},
        };
        // Each case must answer exactly one error, and the message names the method and its
        // arguments.
        for (Object[] c : cases) {
            DartSide.Reply reply = dart.call(MEDIA, (String) c[0], c[1]);
            assertEquals(c[0] + " " + c[1], c[2], reply.errorCode);
            assertEquals(1, reply.count);
        }
        // None of the failures made a store row, started an activity or wrote a file beside the
        // input.
        assertTrue(store.rows.isEmpty());
        assertNull(shadowOf(dart.activity).getNextStartedActivity());
        assertEquals(Arrays.asList("SRC_IMG_1.jpg"), sortedNames(capture));
    }

    /**
     * MediaStore as far as the saves use it: rows of columns in a collection, each with a file
     * behind it. Copies into a row whose name is in failCopy fail; with failPublish no row updates.
     */
    public static final class FakeMediaStore extends ContentProvider {
        /**
         * Rows in insertion order; each keeps its own uri column, and _data once a file has been
         * opened for it.
         */
        final List<ContentValues> rows = new ArrayList<>();
        /**
         * Records every delete request, including ones that match no row, in the order they came.
         */
        final List<String> deleted = new ArrayList<>();
        final Set<String> failCopy = new HashSet<>();
        boolean failPublish;
        /**
         * One counter for all collections, so image and video ids interleave (photo 1, video 2).
         */
        private long nextId = 1;

        /**
         * A linear search on the uri column. It takes a Uri or a String through toString and
         * returns null when nothing matches.
         */
        ContentValues row(Object uri) {
            for (ContentValues row : rows) {
                if (row.getAsString("uri").equals(uri.toString())) {
                    return row;
                }
            }
            return null;
        }

        List<String> uris() {
            List<String> uris = new ArrayList<>();
            for (ContentValues row : rows) {
                uris.add(row.getAsString("uri"));
            }
            return uris;
        }

        /**
         * Only works for rows opened through openFile, since only those have _data set.
         */
        byte[] bytes(ContentValues row) throws IOException {
            return Files.readAllBytes(new File(row.getAsString("_data")).toPath());
        }

        /** A row as another app or an earlier save left it. */
        Uri add(String collection, String name, String relativePath, int pending) {
            ContentValues values = new ContentValues();
            values.put("_display_name", name);
            values.put("relative_path", relativePath);
            values.put("is_pending", pending);
            // Goes through insert, so the trailing slash is added there; pass the path without
            // one.
            return insert(Uri.parse(collection), values);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri collection, ContentValues values) {
            // A copy of the values, so the caller's map isn't changed when uri and the slashed
            // path are added.
            ContentValues row = new ContentValues(values);
            Uri uri = ContentUris.withAppendedId(collection, nextId++);
            row.put("uri", uri.toString());
            // MediaStore keeps relative_path with a trailing slash.
            row.put("relative_path", values.getAsString("relative_path") + "/");
            rows.add(row);
            return uri;
        }

        /** Terms "column=?" or "column=value" joined by AND. */
        @Override
        public Cursor query(Uri collection, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
            for (ContentValues row : rows) {
                // A row matches only inside the queried collection; the "/" suffix stops one
                // collection's prefix from matching another's.
                boolean match = row.getAsString("uri").startsWith(collection + "/");
                int next = 0;
                for (String term : selection.split(" AND ")) {
                    String[] columnValue = term.split("=");
                    // "?" takes the next selectionArgs entry in order, and anything else is a
                    // literal. Values are compared as strings, so an int is_pending of 0 matches
                    // "0".
                    String expected = columnValue[1].equals("?") ? selectionArgs[next++] : columnValue[1];
                    match &= expected.equals(row.getAsString(columnValue[0]));
                }
                if (match) {
                    // Only _id is returned, taken from the last segment of the row's URI.
                    cursor.addRow(new Object[] {Long.parseLong(Uri.parse(row.getAsString("uri")).getLastPathSegment())});
                }
            }
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            ContentValues row = row(uri);
            // failPublish answers 0 rows updated, which a save sees as a failed publish.
            if (row == null || failPublish) {
                return 0;
            }
            // Merges the new values into the row, for example is_pending set to 0.
            row.putAll(values);
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            deleted.add(uri.toString());
            // rows.remove(null) is false when no row matched, so a missing row answers 0.
            return rows.remove(row(uri)) ? 1 : 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            ContentValues row = row(uri);
            // Names in failCopy throw here, which a save sees as a failed copy.
            if (row == null || failCopy.contains(row.getAsString("_display_name"))) {
                throw new FileNotFoundException("no room for " + uri);
            }
            // The backing file sits in the cache dir as media-<id>. Its path is stored as _data so
            // bytes() can read it back.
            File file = new File(getContext().getCacheDir(), "media-" + uri.getLastPathSegment());
            row.put("_data", file.getPath());
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }
}
