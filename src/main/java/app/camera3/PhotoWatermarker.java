/*
 * Makes a watermarked copy of a captured photo or video next to the source and returns the new
 * file. JPEG photos are decoded, turned upright from their EXIF orientation, drawn on by
 * WatermarkRenderer and re-encoded at quality 95; MP4 videos go to VideoWatermarker. Both paths
 * write to a .part file named after the target and only then call replaceFile, which moves it into
 * place, so a failed run leaves no half-written target. A missing source, an undecodable photo or
 * any other extension is an error.
 */
package app.camera3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;

import app.audio.AudioSource;
import app.camera2.ResultCallbackFunction;
import app.camera2.VideoWatermarker;
import app.camera2.WatermarkModel;
import app.camera2.WatermarkRenderer;
import app.results.Failure;

import check.Requirements;

import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public abstract class PhotoWatermarker {
    /**
     * Drops a leading SRC_ from the name and adds _WM, with the extension lowercased, so
     * dir/SRC_IMG1.JPG maps to dir/IMG1_WM.jpg.
     */
    public static File watermarkFileFor(File source) {
        String base = StringsKt.removePrefix(FilesKt.getNameWithoutExtension(source), "SRC_");
        File parent = source.getParentFile();
        String extension = FilesKt.getExtension(source).toLowerCase(Locale.ROOT);
        return new File(parent, base + "_WM." + extension);
    }

    public static File applyWatermark(File source, WatermarkModel watermark, String layoutKey, ResultCallbackFunction onProgress) throws IOException, InterruptedException {
        // Throws NullPointerException at once for a null layoutKey, even though only the video
        // path uses it.
        layoutKey.getClass();
        if (source.isFile()) {
            String extension = FilesKt.getExtension(source).toLowerCase(Locale.ROOT);
            switch (extension) {
                case "jpeg":
                case "jpg":
                    Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath());
                    if (bitmap != null) {
                        Object orientationResult;
                        try {
                            orientationResult = new ExifInterface(source.getAbsolutePath()).getAttributeInt("Orientation", 1);
                        } catch (Throwable e) {
                            orientationResult = new Failure(e);
                        }
                        // A Failure from reading EXIF counts as orientation 1, which leaves the
                        // matrix as identity; so does any value other than 2 to 8.
                        int orientation = ((Number) (orientationResult instanceof Failure ? 1 : orientationResult)).intValue();
                        // Undo the EXIF orientation so the watermark is drawn upright
                        Matrix matrix = new Matrix();
                        switch (orientation) {
                            case 2:
                                matrix.setScale(-1.0f, 1.0f);
                                break;
                            case 3:
                                matrix.setRotate(180.0f);
                                break;
                            case 4:
                                matrix.setScale(1.0f, -1.0f);
                                break;
                            case 5:
                                matrix.setRotate(90.0f);
                                matrix.postScale(-1.0f, 1.0f);
                                break;
                            case 6:
                                matrix.setRotate(90.0f);
                                break;
                            case 7:
                                matrix.setRotate(-90.0f);
                                matrix.postScale(-1.0f, 1.0f);
                                break;
                            case 8:
                                matrix.setRotate(-90.0f);
                                break;
                        }
                        Bitmap src = bitmap;
                        // A new bitmap is made only when a transform is needed, and the decoded
                        // bitmap is then recycled because it is no longer used.
                        if (!matrix.isIdentity()) {
                            src = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        }
                        if (src != bitmap) {
                            bitmap.recycle();
                        }
                        try {
                            Bitmap result;
                            // Drawing on a Canvas needs a mutable bitmap, so an immutable one is
                            // copied to ARGB_8888 and then freed.
                            if (src.isMutable()) {
                                result = src;
                            } else {
                                result = src.copy(Bitmap.Config.ARGB_8888, true);
                                src.recycle();
                            }
                            WatermarkRenderer.INSTANCE.render(new Canvas(result), result.getWidth(), result.getHeight(), watermark);
                            File target = watermarkFileFor(source);
                            File tmp = new File(target.getParentFile(), target.getName() + ".part");
                            File parentFile = tmp.getParentFile();
                            if (parentFile != null) {
                                parentFile.mkdirs();
                            }
                            // A .part file left from an earlier run is removed so the new output
                            // starts empty.
                            if (tmp.exists()) {
                                tmp.delete();
                            }
                            FileOutputStream output = new FileOutputStream(tmp);
                            try {
                                boolean compressed = result.compress(Bitmap.CompressFormat.JPEG, 95, output);
                                // compress returns false when encoding fails; the false result is
                                // turned into an exception so the failure is not silent.
                                if (!compressed) {
                                    throw new IllegalStateException("水印照片编码失败");
                                }
                            } catch (Throwable th) {
                                // closeFinally closes the stream and keeps th as the exception
                                // thrown, attaching any failure to close to it.
                                CloseableKt.closeFinally(output, th);
                                throw th;
                            }
                            output.close();
                            result.recycle();
                            // Progress is reported as 1.0 once the JPEG is encoded, before the
                            // rename.
                            onProgress.invoke(1.0d);
                            replaceFile(tmp, target);
                            return target;
                        } catch (Exception e) {
                            // src may already be recycled after the copy, so it is checked before
                            // it is recycled.
                            if (!src.isRecycled()) {
                                src.recycle();
                            }
                            // rethrow passes the exception on unchanged and unwrapped, including
                            // the declared IOException and InterruptedException.
                            throw rethrow(e);
                        }
                    }
                    AudioSource.fail("照片母版无法解码");
                    return null;
                case "mp4":
                    File target = watermarkFileFor(source);
                    File tmp = new File(target.getParentFile(), target.getName() + ".part");
                    File parentFile = tmp.getParentFile();
                    if (parentFile != null) {
                        parentFile.mkdirs();
                    }
                    if (tmp.exists()) {
                        tmp.delete();
                    }
                    try {
                        VideoWatermarker renderer = new VideoWatermarker(source, tmp, watermark, layoutKey, onProgress);
                        renderer.process();
                        replaceFile(tmp, target);
                        return target;
                    } catch (Exception e) {
                        // The partial output is removed before the failure propagates.
                        tmp.delete();
                        throw rethrow(e);
                    }
                default:
                    throw new IllegalStateException("不支持的媒体格式：" + FilesKt.getExtension(source));
            }
        }
        Requirements.fail("找不到拍摄母版");
        return null;
    }

    /**
     * The temp file must be a non-empty regular file, or nothing is moved and the failure is
     * reported. An existing target is deleted first so the rename can take its place, and a false
     * result from renameTo is reported as well.
     */
    public static void replaceFile(File tmp, File target) {
        if (!tmp.isFile() || tmp.length() <= 0) {
            AudioSource.fail("成片写入失败");
        } else {
            if (target.exists()) {
                target.delete();
            }
            if (tmp.renameTo(target)) {
                return;
            }
            AudioSource.fail("成片落盘失败");
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so any Throwable passes through with no
        // ClassCastException. The method never returns; callers write throw rethrow(e) only to
        // satisfy flow analysis.
        throw (T) thrown;
    }
}
