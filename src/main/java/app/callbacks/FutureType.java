/*
 * Static helpers with no state. Each returns a new value, and only finish changes its argument,
 * the builder.
 */
package app.callbacks;

/** String and hash steps the compiled classes share. */
public final class FutureType {

    private FutureType() {
    }

    /** The hash so far with the flag folded in, times the multiplier: (acc + hash(flag)) * multiplier. */
    public static int combineHash(int acc, int multiplier, boolean flag) {
        // Boolean.hashCode gives 1231 for true and 1237 for false, so acc 0, multiplier 31 and
        // true yield 38161.
        return (acc + Boolean.hashCode(flag)) * multiplier;
    }

    /** Appends the number and the suffix and returns the builder's text. */
    public static String finish(StringBuilder builder, int value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    /** prefix + value + suffix. */
    public static String concat(String prefix, String suffix, int value) {
        // The parameter order is prefix, suffix, value, so ("a", "b", 7) gives "a7b".
        return prefix + value + suffix;
    }

    /** prefix + value + suffix. */
    public static String format(String prefix, Object value, String suffix) {
        return prefix + value + suffix;
    }
}
