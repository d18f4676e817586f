// Stand-in for CameraX's PrematureEndOfStreamVideoQuirk (the library can't be had here); only what an unused branch of PipelineTask references.
package androidx.camera.video.internal.compat.quirk;

/**
 * Empty here, unlike CameraX's class, which implements Quirk.
 */
public final class PrematureEndOfStreamVideoQuirk {
}
