/*
 * A plain mutable holder with no logic or locking; all three fields start null and are read and
 * written only by its user.
 */
package app.camera2;

/**
 * The map view's heading smoothing state: the smoothed heading (Double), and the heading last sent
 * (Double) with the elapsedRealtime of that send (Long); each is null until the first sample.
 * The constructor's arguments (2, false) select nothing: the heading listener is its only user.
 */
public final class SmoothingState {
    public Object smoothedHeading;
    public Object emittedHeading;
    public Object emittedAt;

    public SmoothingState(int kind, boolean flag) {
    }
}
