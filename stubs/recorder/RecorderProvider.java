// Stand-in for CameraX's VideoCapture (the library can't be had here): the use case that records through its recorder.
package recorder;

import config.ImmutableOptions;
import config.MutableOptions;

import usecase.UseCase;
import usecase.UseCaseBuilder;

import videoconfig.ExtensionsConfig;

public final class RecorderProvider extends UseCase {

    /** The shared defaults object the inlined builder reads before building. */
    public static final ExtensionsConfig DEFAULTS = new ExtensionsConfig(ImmutableOptions.from(new MutableOptions()));

    public final ExtensionsConfig config;

    public RecorderProvider(ExtensionsConfig config) {
        super(config.options);
        this.config = config;
    }

    /** The recorder the builder was given. */
    public RecorderContext output() {
        return (RecorderContext) config.options.retrieve(UseCaseBuilder.VIDEO_OUTPUT, null);
    }
}
