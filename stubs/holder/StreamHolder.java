// Stand-in for a CameraX internal: audio stream (the library can't be had here); only what unused branches of TaskRunnable and CameraTaskRunner reference.
package holder;

public class StreamHolder {
}
