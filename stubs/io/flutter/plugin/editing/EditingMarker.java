// Stand-in for an empty marker interface of the Flutter engine's text editing code (the library can't be had here; its own name is not known); only what an unused branch of CameraDispatcher references.
package io.flutter.plugin.editing;

public interface EditingMarker {
}
