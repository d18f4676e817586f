// Stand-in for an obfuscated string helper of a library (the library can't be had here); only what an unused branch of PipelineTask references.
package j6;

public final class c_2 {

    public static String i(String prefix, Object value) {
        return prefix + value;
    }
}
