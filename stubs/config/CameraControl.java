// Stand-in for CameraX's CameraControl (the library can't be had here): the bound camera's controls.
package config;

public interface CameraControl {
}
