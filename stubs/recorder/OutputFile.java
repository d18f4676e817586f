// Stand-in for CameraX's FileOutputOptions internals (the library can't be had here): the file and its size and duration limits (0: none).
package recorder;

import java.io.File;

public final class OutputFile {

    public final long sizeLimitBytes;
    public final long durationLimitMillis;
    public final File file;

    public OutputFile(long sizeLimitBytes, long durationLimitMillis, File file) {
        this.sizeLimitBytes = sizeLimitBytes;
        this.durationLimitMillis = durationLimitMillis;
        this.file = file;
    }
}
