// Stand-in for the Flutter embedding's MessageCodec (the Flutter engine can't be had here):
// the messenger stand-in passes values as they are, so a codec encodes nothing.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
