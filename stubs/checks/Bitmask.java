// Stand-in for CameraX's TargetUtils (the library can't be had here): checks and names an effect's use-case targets.
package checks;

import java.util.ArrayList;
import java.util.List;

public final class Bitmask {

    private Bitmask() {
    }

    /** Throws IllegalArgumentException unless targets is a non-empty subset of supported. */
    public static void check(int targets, int supported) {
        if (targets == 0 || (targets & ~supported) != 0) {
            throw new IllegalArgumentException("Effects target " + describe(targets) + " is not in the supported set " + describe(supported) + ".");
        }
    }

    /** The targets' names joined by '|', e.g. "PREVIEW|IMAGE_CAPTURE". */
    public static String describe(int targets) {
        List<String> names = new ArrayList<>();
        if ((targets & 1) != 0) names.add("PREVIEW");
        if ((targets & 2) != 0) names.add("VIDEO_CAPTURE");
        if ((targets & 4) != 0) names.add("IMAGE_CAPTURE");
        return String.join("|", names);
    }
}
