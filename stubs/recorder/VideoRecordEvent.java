// Stand-in for CameraX's VideoRecordEvent (the library can't be had here): a recording's Start and Finalize events.
package recorder;

public abstract class VideoRecordEvent {

    /** The recording has started writing. */
    public static final class Start extends VideoRecordEvent {
    }

    /** The recording has ended; error 0 means it ended normally. */
    public static final class Finalize extends VideoRecordEvent {
        public static final int ERROR_UNKNOWN = 1;
        public static final int ERROR_NO_VALID_DATA = 8;

        public final RecordingStats stats;
        public final int error;
        public final Throwable cause;

        public Finalize(RecordingStats stats, int error, Throwable cause) {
            this.stats = stats;
            this.error = error;
            this.cause = cause;
        }
    }
}
