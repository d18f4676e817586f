// Stand-in for a Flutter engine internal (obfuscated marker interface; the library can't be had here); only what an unused branch of CameraDispatcher references.
package io.flutter.plugin.editing;

public interface a_2 {
}
