// Stand-in for a CameraX internal: recording stats (the library can't be had here); only what an unused branch of CameraTaskRunner references.
package holder;

public class StatsHolder {
}
