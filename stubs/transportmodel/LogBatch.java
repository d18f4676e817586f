// Stand-in for a datatransport internal: log batch (the library can't be had here); only what an unused branch of CameraDispatcher references.
package transportmodel;

public class LogBatch {
}
