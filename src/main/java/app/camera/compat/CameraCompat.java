package app.camera.compat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Icon;
import android.hardware.camera2.CameraCharacteristics;
import android.net.Uri;
import android.os.Build;
import android.os.ext.SdkExtensions;
import android.util.Log;
import android.util.Range;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.camera2.compat.quirk.ControlZoomRatioRangeAssertionErrorQuirk;

import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.ImageAndVideo;
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.ImageOnly;
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.VideoOnly;
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.VisualMediaType;

import androidx.camera.core.Logger;

import q.b_2;

import w.r_2;
import w.u_2;

import x.t0_2;

public abstract class CameraCompat {

    private static final String TAG = "CXCP";

    /**
     * Get the attribution tag for {@code context}.
     * <p>
     * If {@code context} is not an attribution context this will return {@code null}.
     */
    @Nullable
    public static String getAttributionTag(@NonNull Context context) {
        return context.getAttributionTag();
    }

    /**
     * Create an attribution {@link Context Context}
     *
     * @param context The outer context.
     * @param tag     A tag to differentiate between different attributions uses inside the
     *                {@code context}. Usually, the package that would use this attribution
     *                or the feature that does that using the package. This does not need to
     *                be a globally unique identifier.
     */
    @NonNull
    public static Context createAttributionContext(@NonNull Context context, @NonNull String tag) {
        return context.createAttributionContext(tag);
    }

    /**
     * Creates an {@code Icon} with an {@code Uri} pointing to an adaptative bitmap image.
     *
     * @param uri The uri of the image.
     */
    @NonNull
    public static Icon createAdaptiveIcon(@NonNull final Uri uri) {
        return Icon.createWithAdaptiveBitmapContentUri(uri);
    }

    /**
     * Matches only system activities that accept the default category; null means no such picker
     * is installed.
     */
    @Nullable
    public static ResolveInfo resolvePickImagesActivity(@NonNull final Context context) {
        Intent intent = new Intent("androidx.activity.result.contract.action.PICK_IMAGES");
        return context.getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY | PackageManager.MATCH_SYSTEM_ONLY);
    }

    /**
     * Returns null, meaning no MIME filter, both for ImageAndVideo and for any unrecognised type.
     */
    @Nullable
    public static String getPickerMimeType(@NonNull final VisualMediaType mediaType) {
        if (mediaType instanceof ImageOnly) {
            return "image/*";
        } else if (mediaType instanceof VideoOnly) {
            return "video/*";
        } else if (mediaType instanceof ImageAndVideo) {
            return null;
        } else {
            j6.c_2.g();
            return null;
        }
    }

    /**
     * True from API 33, or on API 30 to 32 when the R extension level is at least 2.
     */
    public static boolean isPhotoPickerAvailable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) return true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2;
        }
        return false;
    }


    /**
     * Returns the range of supported {@code control.zoomRatio} values.
     *
     * @return the range of supported {@code control.zoomRatio} values, 1.0f to 1.0f if
     * {@link android.hardware.camera2.CameraCharacteristics#CONTROL_ZOOM_RATIO_RANGE} cannot be
     * read, or null if reading it throws an {@link AssertionError}.
     */
    @Nullable
    public static Range<Float> getZoomRatioRange(@NonNull final u_2 cc) {
        // The fallback range allows only a ratio of 1.0.
        final Range<Float> ZOOM_RATIO_RANGE_DEFAULT = new Range<>(1.0f, 1.0f);
        try {
            // The cast requires cc to be a t0_2; a ClassCastException from it is not caught here.
            Range<Float> ZOOM_RATIO_RANGE_COMPAT = (Range<Float>) ((t0_2) cc).c(
                    CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE);
            // A null value is a soft failure: it is logged as a warning and replaced by the
            // default, unlike the AssertionError path, which returns null.
            if (ZOOM_RATIO_RANGE_COMPAT == null) {
                if (Logger.i()) {
                    Log.w(TAG, "Failed to read "
                            + "CONTROL_ZOOM_RATIO_RANGE for "
                            + r_2.b(((t0_2) cc).W) + "!");
                }
                return ZOOM_RATIO_RANGE_DEFAULT;
            }

            Float lower = ZOOM_RATIO_RANGE_COMPAT.getLower();
            // Negatives and values within two ulps of zero are rejected; for example 0.0f fails
            // because 0 < 2 * ulp(0). Each bound falls back to 1.0 on its own.
            if (Math.abs(lower) < 2 * Math.ulp(Math.abs(lower))
                    || ZOOM_RATIO_RANGE_COMPAT.getLower() < 0) {
                if (Logger.i()) {
                    Log.w(TAG, "Invalid lower zoom range detected: "
                            + ZOOM_RATIO_RANGE_COMPAT.getLower());
                }
                lower = ZOOM_RATIO_RANGE_DEFAULT.getLower();
            } else {
                lower = ZOOM_RATIO_RANGE_COMPAT.getLower();
            }

            // Checked the same way as the lower bound, independently of it.
            Float upper = ZOOM_RATIO_RANGE_COMPAT.getUpper();
            if (Math.abs(upper) < 2 * Math.ulp(Math.abs(upper))
                    || ZOOM_RATIO_RANGE_COMPAT.getUpper() < 0) {
                if (Logger.i()) {
                    Log.w(TAG, "Invalid upper zoom range detected: "
                            + ZOOM_RATIO_RANGE_COMPAT.getUpper());
                }
                upper = ZOOM_RATIO_RANGE_DEFAULT.getUpper();
            } else {
                upper = ZOOM_RATIO_RANGE_COMPAT.getUpper();
            }

            return new Range<>(lower, upper);
        } catch (final AssertionError e) {
            if (b_2.a().b(ControlZoomRatioRangeAssertionErrorQuirk.class) != null) {
                if (Logger.e(TAG)) {
                    Log.d(TAG, "Device is known to throw an exception"
                            + " while retrieving the value for CameraCharacteristics."
                            + "CONTROL_ZOOM_RATIO_RANGE. CONTROL_ZOOM_RATIO_RANGE is not"
                            + " supported. [Manufacturer: "
                            + Build.MANUFACTURER + ", Model: " + Build.MODEL
                            + ", API Level: " + Build.VERSION.SDK_INT + "].");
                }
            } else {
                if (Logger.f()) {
                    Log.e(TAG, "Exception thrown while retrieving the value for "
                            + "CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE on devices not "
                            + "known to throw exceptions during this operation. "
                            + "Please file an issue at "
                            + "https://issuetracker.google.com/issues/new?component=618491&template=1257717"
                            + " with this error message "
                            + "[Manufacturer: " + Build.MANUFACTURER + ", Model: "
                            + Build.MODEL + ", API Level: " + Build.VERSION.SDK_INT + "]. "
                            + "CONTROL_ZOOM_RATIO_RANGE is not available.", e);
                }
            }
            if (Logger.i()) {
                Log.w(TAG,
                        "AssertionError: failed to get CameraCharacteristics"
                                + ".CONTROL_ZOOM_RATIO_RANGE",
                        e);
            }

            return null;
        }
    }
}
