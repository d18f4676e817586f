// Stand-in for CameraX's QualitySelector (the library can't be had here): qualities in order, then a fallback.
package video;

import java.util.List;

public final class ProfileSelector {

    public final List<Quality> qualities;
    public final ProfileFilter fallback;

    private ProfileSelector(List<Quality> qualities, ProfileFilter fallback) {
        this.qualities = qualities;
        this.fallback = fallback;
    }

    public static ProfileSelector from(List<Quality> qualities, ProfileFilter fallback) {
        // Nothing is checked here, while CameraX rejects an empty list.
        return new ProfileSelector(qualities, fallback);
    }
}
