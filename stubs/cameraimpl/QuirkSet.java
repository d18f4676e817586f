// Stand-in for CameraX's Quirks (the library can't be had here); only what an unused branch of CameraDispatcher references.
package cameraimpl;

public class QuirkSet {
}
