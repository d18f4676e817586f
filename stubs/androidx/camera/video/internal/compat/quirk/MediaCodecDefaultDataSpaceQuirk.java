// Stand-in for CameraX's MediaCodecDefaultDataSpaceQuirk (the library can't be had here); only what an unused branch of TaskRunnable references.
package androidx.camera.video.internal.compat.quirk;

/**
 * Empty here, unlike CameraX's class, which implements Quirk.
 */
public final class MediaCodecDefaultDataSpaceQuirk {
}
