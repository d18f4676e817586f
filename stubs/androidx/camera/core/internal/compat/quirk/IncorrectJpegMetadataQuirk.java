// Stand-in for CameraX's IncorrectJpegMetadataQuirk (the library can't be had here); only what an unused branch of CameraDispatcher references.
package androidx.camera.core.internal.compat.quirk;

/**
 * Empty here, unlike CameraX's class, which implements Quirk.
 */
public final class IncorrectJpegMetadataQuirk {
}
