// Stand-in for CameraX's VideoCaptureConfig (the library can't be had here): a video capture's options.
package videoconfig;

import config.ImmutableOptions;
import config.MutableOptions;

public final class ExtensionsConfig {

    /** The shared defaults object the inlined builder reads before building. */
    public static final ExtensionsConfig DEFAULTS = new ExtensionsConfig(ImmutableOptions.from(new MutableOptions()));

    public final ImmutableOptions options;

    public ExtensionsConfig(ImmutableOptions options) {
        this.options = options;
    }
}
