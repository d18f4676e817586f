// Stand-in for a CameraX internal: encoder surface input (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.encoder;

public class SurfaceEncoderInput {
}
