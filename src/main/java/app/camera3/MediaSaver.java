/*
 * Copies a photo or video file into the shared gallery and reports where it landed. On API 29 and
 * later, saveToMediaStore writes it as a pending MediaStore entry, which saveFile or
 * saveWatermarkedPair then publishes by setting is_pending to 0. Earlier versions use
 * saveToPublicDirectory, which copies into a subfolder of the public Pictures or Movies directory
 * through a temporary .part file. Both save methods return a MapEntry whose key is the Uri and
 * whose value is TRUE only for a newly created entry, so callers publish or roll back only what
 * they made. An mp4 extension means video; anything else is saved as a JPEG image.
 */
package app.camera3;

import app.audio.AudioSource;

import check.Requirements;

import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;

import app.camera2.PreparedValue;
import app.camera2.SavedPair;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import kotlin.io.FilesKt;

import app.core.MapEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Objects;

public abstract class MediaSaver {
   /**
    * First looks for an entry with the same display name and relative path and returns it with
    * FALSE, writing nothing. Otherwise it inserts a pending row, streams the source into it and
    * returns the new Uri with TRUE, leaving is_pending at 1 for the caller to clear. A copy
    * failure deletes the inserted row before the exception propagates.
    */
   public static MapEntry saveToMediaStore(Context context, File source, boolean isVideo, String displayName) throws IOException {
      try {
         ContentResolver resolver = context.getContentResolver();
         Uri collection;
         if (isVideo) {
            collection = MediaStore.Video.Media.getContentUri("external_primary");
         } else {
            collection = MediaStore.Images.Media.getContentUri("external_primary");
         }

         // The relative path is the standard Movies or Pictures directory followed by a fixed app
         // subfolder.
         String relativePath = (isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES) + "/火场智控";
         StringBuilder selectionBuilder = new StringBuilder("_display_name=? AND relative_path=?");
         // The is_pending column exists from API 29 onward, so only there is a still-pending row
         // from an interrupted write kept out of the match.
         if (Build.VERSION.SDK_INT >= 29) {
            selectionBuilder.append(" AND is_pending=0");
         }
         String selection = selectionBuilder.toString();

         // The query compares against the path with a trailing slash, while the insert below
         // stores it without one.
         String[] args = new String[]{displayName, relativePath + '/'};
         // An existing entry is reused; a failed query counts as none.
         Long id;
         try {
            Cursor cursor = resolver.query(collection, new String[]{"_id"}, selection, args, null);
            if (cursor == null) {
               id = null;
            } else {
               try {
                  // Only the first matching row is used; the cursor is closed on both the normal
                  // and the exceptional path.
                  id = cursor.moveToFirst() ? Long.valueOf(cursor.getLong(0)) : null;
               } catch (Throwable e) {
                  CloseableKt.closeFinally(cursor, e);
                  throw e;
               }
               cursor.close();
            }
         } catch (Throwable e) {
            id = null;
         }

         // A reused entry is reported with FALSE, so callers neither publish nor delete it.
         if (id != null) {
            Uri existing = Uri.withAppendedPath(collection, String.valueOf(id.longValue()));
            return new MapEntry(existing, Boolean.FALSE);
         }

         ContentValues values = new ContentValues();
         values.put("_display_name", displayName);
         String mimeType = isVideo ? "video/mp4" : "image/jpeg";
         values.put("mime_type", mimeType);
         values.put("relative_path", relativePath);
         // The row starts pending, so the partly copied file stays hidden from other apps until it
         // is published.
         values.put("is_pending", Integer.valueOf(1));
         Uri uri = resolver.insert(collection, values);
         if (uri != null) {
            try {
               OutputStream output = resolver.openOutputStream(uri);
               if (output == null) {
                  throw new IllegalStateException("无法写入系统相册");
               }
               try {
                  FileInputStream input = new FileInputStream(source);
                  try {
                     ByteStreamsKt.copyTo(input, output, 8192);
                  } catch (Throwable e) {
                     CloseableKt.closeFinally(input, e);
                     throw e;
                  }
                  input.close();
               } catch (Throwable e) {
                  CloseableKt.closeFinally(output, e);
                  throw e;
               }
               output.close();
               return new MapEntry(uri, Boolean.TRUE);
            } catch (Exception e) {
               // Drop the half-written entry again.
               try {
                  resolver.delete(uri, null, null);
               } catch (Throwable ignored) {
               }
               throw e;
            }
         } else {
            AudioSource.fail("系统相册不可写");
            return null;
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Used before API 29. A target that already has the source's byte length counts as saved and
    * returns FALSE. Otherwise the data goes to a .part file and its length is checked. Any old
    * target is then deleted and the .part is renamed into place, so the target name appears only
    * once a full copy exists.
    */
   public static MapEntry saveToPublicDirectory(File source, boolean isVideo, String displayName) throws IOException {
      try {
         File publicDir = Environment.getExternalStoragePublicDirectory(isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
         File targetDir = new File(publicDir, "火场智控");
         targetDir.mkdirs();
         File target = new File(targetDir, displayName);
         // Example: a 4096-byte source and a 4096-byte target return at once; a 1000-byte leftover
         // target falls through and is replaced.
         if (target.isFile() && target.length() == source.length()) {
            return new MapEntry(Uri.fromFile(target), Boolean.FALSE);
         } else {
            File temp = new File(targetDir, displayName + ".part");
            if (temp.exists()) {
               temp.delete();
            }

            try {
               FileInputStream input = new FileInputStream(source);
               try {
                  FileOutputStream output = new FileOutputStream(temp);
                  try {
                     ByteStreamsKt.copyTo(input, output, 8192);
                  } catch (Throwable e) {
                     CloseableKt.closeFinally(output, e);
                     throw e;
                  }
                  output.close();
               } catch (Throwable e) {
                  CloseableKt.closeFinally(input, e);
                  throw e;
               }
               input.close();

               // A short copy is rejected before the target is touched, so an older complete
               // target survives.
               if (temp.length() != source.length()) {
                  throw new IllegalStateException("相册文件写入不完整");
               }

               if (target.exists()) {
                  target.delete();
               }

               if (!temp.renameTo(target)) {
                  throw new IllegalStateException("相册文件落盘失败");
               }
               return new MapEntry(Uri.fromFile(target), Boolean.TRUE);
            } catch (Exception e) {
               // Any failure removes the .part file; the old target is gone only if the failure
               // came after its delete.
               temp.delete();
               throw e;
            }
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Saves one file and returns its gallery Uri, naming it with the same true flag that
    * saveWatermarkedPair uses for the watermarked file.
    */
   public static Uri saveFile(Context context, File source) throws IOException {
      // A missing source fails through Requirements.fail before any storage work.
      if (!source.isFile()) {
         Requirements.fail("文件不存在");
         return null;
      } else {
         boolean isVideo = FilesKt.getExtension(source).equalsIgnoreCase("mp4");
         String displayName = DisplayNames.buildDisplayName(source, isVideo, true);
         if (Build.VERSION.SDK_INT >= 29) {
            MapEntry saved = saveToMediaStore(context, source, isVideo, displayName);
            Uri uri = (Uri) saved.key;
            // Only a newly created entry is published; a reused one was matched with is_pending=0
            // and is returned as is.
            if ((Boolean) saved.value) {
               // Publish the new entry; remove it when that fails.
               try {
                  ContentResolver resolver = context.getContentResolver();
                  ContentValues values = new ContentValues();
                  values.put("is_pending", Integer.valueOf(0));
                  // update must report exactly one changed row; any other count is treated as a
                  // failed publish, and the new entry is deleted.
                  if (resolver.update(uri, values, null, null) != 1) {
                     throw new IllegalStateException("相册文件发布失败");
                  }
               } catch (Exception e) {
                  try {
                     context.getContentResolver().delete(uri, null, null);
                  } catch (Throwable ignored) {
                  }
                  throw e;
               }
            }
            return uri;
         }

         return (Uri) saveToPublicDirectory(source, isVideo, displayName).key;
      }
   }

   /**
    * Saves a watermarked file and its unwatermarked source and returns both Uris. On API 29 and
    * later both are copied before either is published, and a failure deletes only entries this
    * call created. Before API 29, a failure saving the source deletes the watermarked file if this
    * call wrote it, and newly written files are passed to the media scanner.
    */
   public static SavedPair saveWatermarkedPair(Context context, File watermarked, File source) throws IOException {
      try {
         if (!watermarked.isFile()) {
            Requirements.fail("带水印文件不存在");
            return null;
         } else if (!source.isFile()) {
            Requirements.fail("无水印母版不存在");
            return null;
         } else {
            if (Build.VERSION.SDK_INT >= 29) {
               ContentResolver resolver = context.getContentResolver();
               boolean watermarkedVideo = FilesKt.getExtension(watermarked).equalsIgnoreCase("mp4");
               boolean sourceVideo = FilesKt.getExtension(source).equalsIgnoreCase("mp4");
               // Holds only entries created by this call, in creation order, so cleanup cannot
               // remove an entry that existed before.
               ArrayList createdUris = new ArrayList();
               Object watermarkedUri;
               Object sourceUri;
               try {
                  MapEntry watermarkedPair = saveToMediaStore(context, watermarked, watermarkedVideo, DisplayNames.buildDisplayName(watermarked, watermarkedVideo, true));
                  PreparedValue watermarkedPrepared = new PreparedValue((Boolean) watermarkedPair.value, watermarkedPair.key);
                  watermarkedUri = watermarkedPrepared.value;
                  if (watermarkedPrepared.created) {
                     createdUris.add(watermarkedUri);
                  }

                  MapEntry sourcePair = saveToMediaStore(context, source, sourceVideo, DisplayNames.buildDisplayName(source, sourceVideo, false));
                  PreparedValue sourcePrepared = new PreparedValue((Boolean) sourcePair.value, sourcePair.key);
                  sourceUri = sourcePrepared.value;
                  if (sourcePrepared.created) {
                     createdUris.add(sourceUri);
                  }

                  // Publishing starts only after both copies succeeded; if the second publish
                  // fails, cleanup still deletes the already published first entry.
                  Iterator finalizingCreatedUris = createdUris.iterator();
                  while (finalizingCreatedUris.hasNext()) {
                     Uri finalizingUri = (Uri) finalizingCreatedUris.next();
                     ContentValues values = new ContentValues();
                     values.put("is_pending", Integer.valueOf(0));
                     if (context.getContentResolver().update(finalizingUri, values, null, null) != 1) {
                        throw new IllegalStateException("相册文件发布失败");
                     }
                  }
               } catch (Throwable e) {
                  // Remove the entries created here, newest first.
                  ListIterator cleanupIterator = createdUris.listIterator(createdUris.size());
                  while (true) {
                     if (!cleanupIterator.hasPrevious()) {
                        // The original exception is rethrown once every created entry has been
                        // tried; delete failures are ignored.
                        throw e;
                     }
                     Object createdUri = cleanupIterator.previous();
                     try {
                        resolver.delete((Uri) createdUri, null, null);
                     } catch (Throwable ignored) {
                     }
                  }
               }

               return new SavedPair((Uri) watermarkedUri, (Uri) sourceUri);
            }

            boolean watermarkedVideo = FilesKt.getExtension(watermarked).equalsIgnoreCase("mp4");
            boolean sourceVideo = FilesKt.getExtension(source).equalsIgnoreCase("mp4");
            MapEntry watermarkedPair = saveToPublicDirectory(watermarked, watermarkedVideo, DisplayNames.buildDisplayName(watermarked, watermarkedVideo, true));
            Object watermarkedCreated = watermarkedPair.value;
            Object watermarkedUri = watermarkedPair.key;
            MapEntry sourcePair;

            try {
               sourcePair = saveToPublicDirectory(source, sourceVideo, DisplayNames.buildDisplayName(source, sourceVideo, false));
            } catch (Exception e) {
               // Only a watermarked file written by this call is deleted; one that already existed
               // with the same length is kept.
               if ((Boolean) watermarkedCreated) {
                  try {
                     String path = ((Uri) watermarkedUri).getPath();
                     new File(Objects.requireNonNull(path)).delete();
                  } catch (Throwable ignored) {
                  }
               }

               throw e;
            }

            Object sourceUri = sourcePair.key;
            // Each newly written file is passed to MediaScannerConnection with its MIME type so it
            // shows up in the gallery; reused files are skipped.
            if ((Boolean) watermarkedCreated) {
               MediaScannerConnection.scanFile(context, new String[]{((Uri) watermarkedUri).getPath()}, new String[]{watermarkedVideo ? "video/mp4" : "image/jpeg"}, null);
            }

            if ((Boolean) sourcePair.value) {
               MediaScannerConnection.scanFile(context, new String[]{((Uri) sourceUri).getPath()}, new String[]{sourceVideo ? "video/mp4" : "image/jpeg"}, null);
            }

            return new SavedPair((Uri) watermarkedUri, (Uri) sourceUri);
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows any throwable without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
