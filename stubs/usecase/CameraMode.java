// Stand-in for CameraX's CameraSelector (the library can't be had here): which lens to bind.
package usecase;

public enum CameraMode {
    FRONT,
    BACK
}
