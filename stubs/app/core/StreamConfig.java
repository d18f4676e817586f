// Stand-in for a CameraX internal (the library can't be had here); only what an unused branch of TaskRunnable references.
package app.core;

public class StreamConfig {
}
