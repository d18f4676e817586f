// Stand-in for the Flutter embedding's StandardMessageCodec (the Flutter engine can't be had here):
// the messenger stand-in passes values as they are, so the codec is only the object the code names.
package y7;

public final class v_2 {
    public static final v_2 a = new v_2();

    private v_2() {
    }
}
