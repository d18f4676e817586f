/*
 * Formats a mode number as text, for example OperatingMode(mode=4).
 */
package app.camera3;

public abstract class OperatingModes {
    public static String describeMode(int mode) {
        return "OperatingMode(mode=" + mode + ")";
    }
}
