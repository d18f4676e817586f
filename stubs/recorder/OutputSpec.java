// Stand-in for CameraX's FileOutputOptions (the library can't be had here): where a recording is written.
package recorder;

public final class OutputSpec {

    public final OutputFile options;

    public OutputSpec(OutputFile options) {
        this.options = options;
    }
}
