// Stand-in for CameraX's ImageCapture option key for the capture mode (the library can't be had here).
package config;

public final class AnalysisDefaults {

    private AnalysisDefaults() {
    }

    /** The capture mode: 0 maximizes quality, 1 minimizes latency. */
    public static final String STRATEGY = "camerax.core.imageCapture.captureMode";
}
