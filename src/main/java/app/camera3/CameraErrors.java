/*
 * Translates raw camera error codes into CameraError values and tests operating modes for support.
 * The two static methods share no state; toCameraError maps each code from 0 to 13 and hands any
 * other code to AudioSource.failWith with its text from CameraErrorCodes.toText.
 */
package app.camera3;

import app.audio.AudioSource;
import app.camerainfo.CameraErrorCodes;
import app.camerastate.CameraError;

public abstract class CameraErrors {
    /**
     * True only for modes 1, 2, 4 and 6; every other value, including 0 and negatives, is
     * unsupported.
     */
    public static boolean isSupportedMode(int operatingMode) {
        return operatingMode == 1 || operatingMode == 2 || operatingMode == 4 || operatingMode == 6;
    }

    /**
     * Each code leaves the chain of inequality tests at the first test it fails. Traced: 0, 5, 7,
     * 8, 11, 12 and 13 give CameraError(6); 1 and 6 give 2; 2 gives 1; 3 gives 5; 4 gives 3; 9
     * gives 4; 10 gives 7.
     */
    public static CameraError toCameraError(int raw) {
        if (raw != 0) {
            if (raw != 1) {
                if (raw != 2) {
                    if (raw != 3) {
                        if (raw != 4) {
                            if (raw != 5) {
                                if (raw != 6) {
                                    if (raw != 7) {
                                        if (raw != 8) {
                                            if (raw != 9) {
                                                if (raw == 10) {
                                                    return new CameraError(7);
                                                }
                                                if (raw != 11) {
                                                    if (raw != 12) {
                                                        if (raw != 13) {
                                                            // Reached only for codes outside 0 to 13; null is
                                                            // returned if failWith returns normally.
                                                            AudioSource.failWith("Unexpected CameraError: ", CameraErrorCodes.toText(raw));
                                                            return null;
                                                        }
                                                    }
                                                }
                                                return new CameraError(6);
                                            }
                                            return new CameraError(4);
                                        }
                                    }
                                    return new CameraError(6);
                                }
                                return new CameraError(2);
                            }
                            return new CameraError(6);
                        }
                        return new CameraError(3);
                    }
                    return new CameraError(5);
                }
                return new CameraError(1);
            }
            return new CameraError(2);
        }
        return new CameraError(6);
    }
}
