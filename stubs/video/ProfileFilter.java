// Stand-in for CameraX's FallbackStrategy (the library can't be had here): which quality to take when none asked for is supported.
package video;

public final class ProfileFilter {

    public final Quality quality;
    public final int rule;

    public ProfileFilter(Quality quality, int rule) {
        this.quality = quality;
        this.rule = rule;
    }
}
