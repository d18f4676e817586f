/*
 * Compares and hashes values by structure, going into arrays, lists and maps so that containers
 * with equal contents count as equal. deepEquals and deepHashCode recurse through the same kinds
 * of value. Both treat 0.0 and -0.0 as the same number, so values that deepEquals calls equal also
 * get the same deepHashCode. Floating-point values go through doubleEquals and floatEquals, which
 * also count NaN as equal to NaN.
 */
package app.camera3;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class DeepEquality {
    public static boolean deepEquals(Object a, Object b) {
        // The same reference, including both being null, returns true before any type test.
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        // Each branch needs both sides to be the same kind; mixed pairs such as int[] against
        // long[] or Double against Float fall through to a.equals(b) at the end.
        if ((a instanceof byte[]) && (b instanceof byte[])) {
            return Arrays.equals((byte[]) a, (byte[]) b);
        }
        if ((a instanceof int[]) && (b instanceof int[])) {
            return Arrays.equals((int[]) a, (int[]) b);
        }
        if ((a instanceof long[]) && (b instanceof long[])) {
            return Arrays.equals((long[]) a, (long[]) b);
        }
        // Elements are compared with doubleEquals rather than Arrays.equals, so {0.0} matches
        // {-0.0}.
        if ((a instanceof double[]) && (b instanceof double[])) {
            double[] doublesA = (double[]) a;
            double[] doublesB = (double[]) b;
            int length = doublesA.length;
            if (length != doublesB.length) {
                return false;
            }
            for (int i = 0; i < length; i++) {
                if (!doubleEquals(doublesA[i], doublesB[i])) {
                    return false;
                }
            }
            return true;
        } else if ((a instanceof float[]) && (b instanceof float[])) {
            float[] floatsA = (float[]) a;
            float[] floatsB = (float[]) b;
            int length = floatsA.length;
            if (length != floatsB.length) {
                return false;
            }
            for (int i = 0; i < length; i++) {
                if (!floatEquals(floatsA[i], floatsB[i])) {
                    return false;
                }
            }
            return true;
        } else if ((a instanceof Object[]) && (b instanceof Object[])) {
            Object[] objectsA = (Object[]) a;
            Object[] objectsB = (Object[]) b;
            int length = objectsA.length;
            if (length != objectsB.length) {
                return false;
            }
            for (int i = 0; i < length; i++) {
                if (!deepEquals(objectsA[i], objectsB[i])) {
                    return false;
                }
            }
            return true;
        } else if ((a instanceof List) && (b instanceof List)) {
            List listA = (List) a;
            List listB = (List) b;
            if (listA.size() != listB.size()) {
                return false;
            }
            Iterator iterA = listA.iterator();
            Iterator iterB = listB.iterator();
            while (iterA.hasNext() && iterB.hasNext()) {
                if (!deepEquals(iterA.next(), iterB.next())) {
                    return false;
                }
            }
            return true;
        } else if ((a instanceof Map) && (b instanceof Map)) {
            Map mapA = (Map) a;
            Map mapB = (Map) b;
            if (mapA.size() != mapB.size()) {
                return false;
            }
            Iterator<Map.Entry> entriesA = mapA.entrySet().iterator();
            while (entriesA.hasNext()) {
                Map.Entry entryA = entriesA.next();
                Object keyA = entryA.getKey();
                boolean found = false;
                Iterator<Map.Entry> entriesB = mapB.entrySet().iterator();
                while (entriesB.hasNext()) {
                    Map.Entry entryB = entriesB.next();
                    if (deepEquals(keyA, entryB.getKey())) {
                        if (!deepEquals(entryA.getValue(), entryB.getValue())) {
                            return false;
                        }
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    return false;
                }
            }
            return true;
        } else if ((a instanceof Double) && (b instanceof Double)) {
            return doubleEquals(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else {
            if ((a instanceof Float) && (b instanceof Float)) {
                return floatEquals(((Number) a).floatValue(), ((Number) b).floatValue());
            }
            return a.equals(b);
        }
    }

    /**
     * Follows deepEquals kind by kind; null hashes to 0.
     */
    public static int deepHashCode(Object obj) {
        if (obj == null) {
            return 0;
        }
        if (obj instanceof byte[]) {
            return Arrays.hashCode((byte[]) obj);
        }
        if (obj instanceof int[]) {
            return Arrays.hashCode((int[]) obj);
        }
        if (obj instanceof long[]) {
            return Arrays.hashCode((long[]) obj);
        }
        if (obj instanceof double[]) {
            int hash = 1;
            double zero = 0.0d;
            for (double value : (double[]) obj) {
                // The test -0.0 != 0.0 is false, so -0.0 is replaced by 0.0 and hashes the same;
                // for example, {-0.0} and {0.0} both give 1*31 + 0 = 31.
                long bits = Double.doubleToLongBits(value != zero ? value : 0.0d);
                hash = (hash * 31) + ((int) (bits ^ (bits >>> 32)));
            }
            return hash;
        } else if (obj instanceof float[]) {
            int hash = 1;
            float zero = 0.0f;
            for (float value : (float[]) obj) {
                hash = (hash * 31) + Float.floatToIntBits(value != zero ? value : 0.0f);
            }
            return hash;
        } else if (obj instanceof Object[]) {
            int hash = 1;
            for (Object element : (Object[]) obj) {
                hash = (hash * 31) + deepHashCode(element);
            }
            return hash;
        } else if (obj instanceof List) {
            int hash = 1;
            for (Object element : (List) obj) {
                hash = (hash * 31) + deepHashCode(element);
            }
            return hash;
        } else if (obj instanceof Map) {
            // Entry hashes are summed, so the result does not depend on iteration order, which
            // matches the order-free map comparison.
            int hash = 0;
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) obj).entrySet()) {
                hash += (deepHashCode(entry.getKey()) * 31) ^ deepHashCode(entry.getValue());
            }
            return hash;
        } else if (obj instanceof Double) {
            double value = ((Number) obj).doubleValue();
            long bits = Double.doubleToLongBits(value != 0.0d ? value : 0.0d);
            return (int) (bits ^ (bits >>> 32));
        } else if (!(obj instanceof Float)) {
            return obj.hashCode();
        } else {
            float value = ((Number) obj).floatValue();
            return Float.floatToIntBits(value != 0.0f ? value : 0.0f);
        }
    }

    /**
     * Turns any zero of a, and -0.0 of b, into 0.0 before comparing with ==. NaN never equals
     * itself under ==, so the second test lets NaN pairs through; doubleEquals(-0.0, 0.0) and
     * doubleEquals(NaN, NaN) are both true.
     */
    public static boolean doubleEquals(double a, double b) {
        return ((a > 0.0d ? 1 : (a == 0.0d ? 0 : -1)) == 0 ? 0.0d : a) == (b != 0.0d ? b : 0.0d) || (Double.isNaN(a) && Double.isNaN(b));
    }

    /**
     * Float form of doubleEquals, with the same zero and NaN handling.
     */
    public static boolean floatEquals(float a, float b) {
        return ((a > 0.0f ? 1 : (a == 0.0f ? 0 : -1)) == 0 ? 0.0f : a) == (b != 0.0f ? b : 0.0f) || (Float.isNaN(a) && Float.isNaN(b));
    }
}
