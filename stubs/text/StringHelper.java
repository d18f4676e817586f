// Stand-in for a datatransport internal: string helper (the library can't be had here); only what an unused branch of CameraDispatcher references.
package text;

public final class StringHelper {

    public static String withPrefix(int value, String prefix) {
        return prefix + value;
    }
}
