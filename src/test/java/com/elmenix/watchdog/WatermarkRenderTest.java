/*
 * Drives renderWatermarkedCopy over the Flutter method channel through the DartSide helper and
 * checks what it produces. photo writes a two-colour 1600x1200 image and tags its EXIF
 * orientation. render builds the call arguments, and near and count sample pixels of the decoded
 * copy. The success test checks three things: the reply is ordered after the progress event on the
 * camera event channel, the copy's file name follows a fixed rule, and the rotated pixel layout
 * with its card is correct. The failure test covers an undecodable file, a PNG and a blocked
 * write, each giving watermark_failed and no event.
 */
package com.elmenix.watchdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;

import channel.MethodResult;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** renderWatermarkedCopy of a photo: turned upright, the watermark card drawn on it, written beside it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkRenderTest {

    private final DartSide dart = new DartSide();
    /**
     * Photos and their copies share this folder under the activity's external files directory. The
     * tests list it to show that the copy is written beside the source and that nothing else is
     * left.
     */
    private final File capture = new File(dart.activity.getExternalFilesDir(null), "capture");

    /** A 1600x1200 JPEG, red above and blue below, with the given EXIF orientation. */
    private File photo(String name, int orientation) throws Exception {
        // Blue fills the whole bitmap first, and the clip then limits the red fill to rows 0..599.
        // The result is a red upper half and a blue lower half.
        Bitmap stored = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(stored);
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, 1600, 600);
        canvas.drawColor(Color.RED);
        capture.mkdirs();
        File photo = new File(capture, name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The format follows the name so the failure test can produce a decodable PNG. Every
            // other name, whatever its case, is written as JPEG at quality 95.
            stored.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The orientation tag is set after compressing because Bitmap.compress writes no EXIF of
        // its own. The pixels stay stored sideways, and only the tag says how to turn them.
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return photo;
    }

    /**
     * Builds the arguments as the Dart side sends them: the source path, the task id echoed in
     * progress events, and a watermark map of card texts, coordinates and a millisecond timestamp.
     */
    private static Map<String, Object> render(File photo, String taskId) {
        Map<String, Object> watermark = new HashMap<>();
        watermark.put("unitTitle", "消防救援大队");
        watermark.put("department", "特勤站");
        watermark.put("actorName", "张三");
        watermark.put("address", "北京市东城区长安街1号");
        watermark.put("weather", "晴 12°C");
        watermark.put("latitude", 39.9087);
        watermark.put("longitude", 116.3975);
        watermark.put("timestampMs", 1735704000000L);
        Map<String, Object> args = new HashMap<>();
        args.put("path", photo.getAbsolutePath());
        args.put("taskId", taskId);
        args.put("watermark", watermark);
        return args;
    }

    /**
     * Each channel may be off by up to 39, which absorbs JPEG artefacts and blending. For example,
     * (48, 101, 221) matches a pixel read as (30, 120, 240).
     */
    private static boolean near(int color, int red, int green, int blue) {
        return Math.abs(Color.red(color) - red) < 40 && Math.abs(Color.green(color) - green) < 40 && Math.abs(Color.blue(color) - blue) < 40;
    }

    /** Pixels in [left, right) x [top, bottom) whose channels are all below (dark) or all above (light) 100. */
    private static int count(Bitmap bitmap, int left, int top, int right, int bottom, boolean dark) {
        int found = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int c = bitmap.getPixel(x, y);
                int max = Math.max(Color.red(c), Math.max(Color.green(c), Color.blue(c)));
                int min = Math.min(Color.red(c), Math.min(Color.green(c), Color.blue(c)));
                // A pixel is dark when its brightest channel is under 100, and light only when its
                // dimmest channel is over 200. Coloured pixels such as pure blue count as neither.
                found += dark ? (max < 100 ? 1 : 0) : (min > 200 ? 1 : 0);
            }
        }
        return found;
    }

    @Test
    public void photoIsTurnedUprightAndGetsTheCardAfterOneProgressEventComesTheReply() throws Exception {
        // Listening before the call is what makes the progress event land in dart.events.
        dart.messenger.listen("watchdog/camera_events");
        // ROTATE_90 means the stored 1600x1200 image must turn 90 degrees clockwise to stand
        // upright, so the stored top edge becomes the right edge.
        File photo = photo("SRC_IMG_20250101_120000_000.jpg", ExifInterface.ORIENTATION_ROTATE_90);

        // The reply is recorded with the number of events seen at that moment.
        List<Object> replies = new ArrayList<>();
        dart.messenger.invokeMethod("watchdog/media", "renderWatermarkedCopy", render(photo, "task-7"), new MethodResult() {
            @Override
            public void success(Object result) {
                replies.add(result);
                // Recording the event count at the moment of success proves the ordering: the
                // expected 1 means the progress event reached Dart before the reply did.
                replies.add(dart.events.size());
            }

            @Override
            public void error(String code, String message, Object details) {
                replies.add(code);
            }

            @Override
            public void notImplemented() {
                replies.add("notImplemented");
            }
        });
        dart.settle();

        // The copy's name is the source's name with the SRC_ prefix dropped and _WM put before the
        // extension.
        File copy = new File(capture, "IMG_20250101_120000_000_WM.jpg");
        assertEquals(Arrays.asList(copy.getAbsolutePath(), 1), replies);
        Map<String, Object> event = new HashMap<>();
        event.put("type", "watermark_progress");
        event.put("taskId", "task-7");
        event.put("progress", 1.0);
        assertEquals(Collections.singletonList(event), dart.events);
        // The names are sorted so the check does not depend on directory listing order. Exactly
        // two entries means no temporary file is left behind.
        assertEquals(Arrays.asList(copy.getName(), photo.getName()), sorted(capture.list()));

        // Upright: 1200 wide, 1600 high, the stored top (red) now on the right.
        Bitmap out = BitmapFactory.decodeFile(copy.getAbsolutePath());
        // Width and height swap from 1600x1200, which shows the pixels were rotated rather than
        // the tag merely copied.
        assertEquals(1200, out.getWidth());
        assertEquals(1600, out.getHeight());
        assertTrue(near(out.getPixel(1100, 200), 255, 0, 0));
        assertTrue(near(out.getPixel(100, 200), 0, 0, 255));
        // The card sits at the bottom left of the middle 16:9 band (y 462..1137): 386 px wide,
        // 20 px in, a blue header (y 821..910) with the title in white, the rows on light
        // translucent white with dark text, the photo untouched beside and above it.
        assertTrue(near(out.getPixel(380, 835), 48, 101, 221));
        assertTrue(count(out, 150, 830, 370, 900, false) > 100);
        assertTrue(near(out.getPixel(395, 1000), 158, 158, 235));
        assertTrue(count(out, 30, 915, 380, 1085, true) > 1000);
        // x 440 lies past the card's right edge at 406, and y 780 lies above the header at 821.
        // Both must therefore still be the untouched blue of the left half.
        assertTrue(near(out.getPixel(440, 1000), 0, 0, 255));
        assertTrue(near(out.getPixel(200, 780), 0, 0, 255));
    }

    private static List<String> sorted(String[] names) {
        List<String> list = new ArrayList<>(Arrays.asList(names));
        Collections.sort(list);
        return list;
    }

    @Test
    public void unreadableOrUnsupportedPhotoOrAFailedWriteIsWatermarkFailed() throws Exception {
        dart.messenger.listen("watchdog/camera_events");
        capture.mkdirs();
        File garbage = new File(capture, "SRC_IMG_1.jpg");
        // Writes three bytes that no image decoder can read.
        Files.write(garbage.toPath(), new byte[] {1, 2, 3});
        // This PNG decodes fine, but it is still refused with watermark_failed, like the
        // unreadable file.
        File png = photo("SRC_IMG_2.png", ExifInterface.ORIENTATION_NORMAL);
        for (File photo : new File[] {garbage, png}) {
            DartSide.Reply reply = dart.call("watchdog/media", "renderWatermarkedCopy", render(photo, "t"));
            assertEquals(photo.getName(), "watermark_failed", reply.errorCode);
            assertEquals(1, reply.count);
        }
        // Failures emit no progress event at all, not even one for the failed task.
        assertEquals(Collections.emptyList(), dart.events);

        // The copy can't take its name (a folder is in the way).
        File photo = photo("SRC_IMG_3.JPEG", ExifInterface.ORIENTATION_NORMAL);
        // The upper-case .JPEG extension is lower-cased in the copy's name, so this is the exact
        // path the renderer will try to write.
        File blocked = new File(capture, "IMG_3_WM.jpeg");
        // A non-empty directory at that path cannot be replaced by a file, which forces the write
        // to fail.
        assertTrue(new File(blocked, "keep").mkdirs());
        DartSide.Reply reply = dart.call("watchdog/media", "renderWatermarkedCopy", render(photo, "t"));
        assertEquals("watermark_failed", reply.errorCode);
        assertEquals(1, reply.count);
    }
}
