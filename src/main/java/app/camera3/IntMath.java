/*
 * Gives integer division rounded up and an exact base-2 logarithm. Each method uses a
 * rounding-mode switch whose mode is fixed inside the method, and neither keeps state.
 */
package app.camera3;

import app.callbacks.FutureType;
import check.Requirements;

import java.math.RoundingMode;

public abstract class IntMath {
    /**
     * With mode fixed to CEILING, the result is the truncated quotient, plus one when a remainder
     * is left and the exact quotient is positive. For example, 7/2 gives div 3, rem 1 and signum
     * 1, so 4; -7/2 gives div -3, rem -1 and signum -1, so -3 stays. A q of 0 throws
     * ArithmeticException at the division.
     */
    public static int divideCeiling(int p, int q) {
        RoundingMode mode = RoundingMode.CEILING;
        int div = p / q;
        int rem = p - (q * div);
        // An exact division needs no rounding.
        if (rem == 0) {
            return div;
        }
        // +1 when the exact quotient is positive, -1 when it is negative
        int signum = ((p ^ q) >> 31) | 1;
        switch (mode) {
            case UNNECESSARY:
                if (rem != 0) {
                    throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
                }
                return div;
            case DOWN:
                return div;
            case FLOOR:
                if (signum >= 0) {
                    return div;
                }
                break;
            case UP:
                break;
            case CEILING:
                if (signum <= 0) {
                    return div;
                }
                break;
            case HALF_DOWN:
            case HALF_UP:
            case HALF_EVEN:
                int absRem = Math.abs(rem);
                int cmpRemToHalfDivisor = absRem - (Math.abs(q) - absRem);
                if (cmpRemToHalfDivisor == 0) {
                    return div;
                }
                if (cmpRemToHalfDivisor <= 0) {
                    return div;
                }
                break;
            default:
                throw new AssertionError();
        }
        return div + signum;
    }

    /**
     * With mode fixed to UNNECESSARY, x must be a positive power of two or ArithmeticException is
     * thrown. The result is 31 minus the leading zeros, so 8 gives 31 - 28 = 3.
     */
    public static int floorLog2(int x) {
        int powerOfTwo = 0;
        RoundingMode mode = RoundingMode.UNNECESSARY;
        if (x > 0) {
            switch (mode) {
                case UNNECESSARY:
                    // x & (x - 1) clears the lowest set bit, so it is zero only when x has a
                    // single bit set.
                    if ((x > 0) & ((x + (-1)) & x) == 0) {
                        powerOfTwo = 1;
                    }
                    if (powerOfTwo == 0) {
                        throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
                    }
                    break;
                case DOWN:
                case FLOOR:
                    return 31 - Integer.numberOfLeadingZeros(x);
                case UP:
                case CEILING:
                    return 32 - Integer.numberOfLeadingZeros(x - 1);
                case HALF_DOWN:
                case HALF_UP:
                case HALF_EVEN:
                    int leadingZeros = Integer.numberOfLeadingZeros(x);
                    // -1257966797 is 0xB504F333, the unsigned floor of sqrt(2) * 2^31
                    int cmp = -1257966797 >>> leadingZeros;
                    return (31 - leadingZeros) + ((cmp - x) >>> 31);
                default:
                    throw new AssertionError();
            }
            return 31 - Integer.numberOfLeadingZeros(x);
        }
        // A non-positive x goes to Requirements.fail with the value in the message.
        Requirements.fail(FutureType.concat("x (", ") must be > 0", x));
        return 0;
    }
}
