// Stand-in for the Flutter embedding's StandardMessageCodec (the Flutter engine can't be had here):
// the messenger stand-in passes values as they are, so the codec is only the object the code names.
package io.flutter.plugin.common;

public final class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    private StandardMessageCodec() {
    }
}
