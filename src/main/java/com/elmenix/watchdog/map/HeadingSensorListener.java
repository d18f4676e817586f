package com.elmenix.watchdog.map;

import app.camera.HeadingConsumer;

import app.camera2.SmoothingState;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.SystemClock;
import android.view.Display;
import android.view.WindowManager;

import app.camera3.MathUtils;

import app.results.Failure;

/**
 * Turns sensor events into a smoothed compass heading in degrees, in [0, 360), and passes it to
 * headingCallback. Either the rotation vector sensor or the accelerometer and magnetometer pair
 * feeds it, never both, as rotationVectorMode selects.
 */
public final class HeadingSensorListener implements SensorEventListener {
    public final Sensor accelerometer;
    public final Context context;
    public final float[] gravity;
    public final float[] geomagnetic;
    public final HeadingConsumer headingCallback;
    public final SmoothingState smoothingState;
    public final Sensor magnetometer;
    public final SensorManager sensorManager;
    public final float[] orientationAngles;
    public final float[] remappedMatrix;
    public final float[] rotationMatrix;
    public final Sensor rotationVectorSensor;
    public boolean accelReceived;
    public boolean flat;
    public boolean magReceived;
    public boolean registered;
    public boolean rotationVectorMode;

    public HeadingSensorListener(Context context, HeadingConsumer headingCallback) {
        Object sensorService;
        SmoothingState smoothingState = new SmoothingState(2, false);
        this.context = context;
        this.headingCallback = headingCallback;
        this.smoothingState = smoothingState;
        try {
            Object systemService = context.getSystemService("sensor");
            sensorService = systemService instanceof SensorManager ? (SensorManager) systemService : null;
        } catch (Throwable th) {
            sensorService = new Failure(th);
        }
        // If the sensor service is missing, of another type, or its lookup throws, sensorManager
        // and all three sensors stay null, so registration never happens.
        SensorManager sensorManager = (SensorManager) (sensorService instanceof Failure ? null : sensorService);
        this.sensorManager = sensorManager;
        this.rotationVectorSensor = sensorManager != null ? sensorManager.getDefaultSensor(11) : null;
        this.accelerometer = sensorManager != null ? sensorManager.getDefaultSensor(1) : null;
        this.magnetometer = sensorManager != null ? sensorManager.getDefaultSensor(2) : null;
        this.rotationMatrix = new float[9];
        this.remappedMatrix = new float[9];
        this.orientationAngles = new float[3];
        this.gravity = new float[3];
        this.geomagnetic = new float[3];
    }

    /**
     * A second call does nothing until the next registration. Clearing the smoothing and receipt
     * state makes a later registration start from a raw first sample. flat is reset at
     * registration instead.
     */
    public final void stopListening() {
        if (!this.registered) {
            return;
        }
        this.registered = false;
        try {
            SensorManager sensorManager = this.sensorManager;
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }
        } catch (Throwable th) {
        }
        SmoothingState smoothingState = this.smoothingState;
        smoothingState.smoothedHeading = null;
        smoothingState.emittedHeading = null;
        smoothingState.emittedAt = null;
        this.accelReceived = false;
        this.magReceived = false;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public final void onSensorChanged(SensorEvent sensorEvent) {
        int intValue;
        int intValue2;
        double degrees;
        // Events still queued after stopListening are dropped by the registered check.
        if (!this.registered || sensorEvent == null) {
            return;
        }
        // Types 11, 1 and 2 are rotation vector, accelerometer and magnetic field. Events from the
        // source not used by the current mode are ignored.
        int type = sensorEvent.sensor.getType();
        boolean z2 = true;
        float[] fArr = this.rotationMatrix;
        float[] fArr2 = this.geomagnetic;
        float[] fArr3 = this.gravity;
        if (type != 11) {
            if (type == 1) {
                if (this.rotationVectorMode) {
                    return;
                }
                float[] fArr4 = sensorEvent.values;
                // The length check covers lowPass, which reads three values. A matrix is built
                // only once both accelerometer and magnetometer have delivered a sample.
                if (fArr4.length >= 3 && lowPass(fArr4, fArr3, this.accelReceived)) {
                    this.accelReceived = true;
                    if (this.magReceived) {
                        // getRotationMatrix returns false when the readings give no matrix, for
                        // example in free fall. Then no heading is emitted.
                        z2 = SensorManager.getRotationMatrix(fArr, null, fArr3, fArr2);
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } else if (type == 2) {
                if (this.rotationVectorMode) {
                    return;
                }
                float[] fArr5 = sensorEvent.values;
                if (fArr5.length >= 3 && lowPass(fArr5, fArr2, this.magReceived)) {
                    this.magReceived = true;
                    if (this.accelReceived) {
                        z2 = SensorManager.getRotationMatrix(fArr, null, fArr3, fArr2);
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } else {
                z2 = false;
            }
        } else if (this.rotationVectorMode) {
            Object result;
            try {
                // A throwing conversion counts as a failed sample and emits nothing.
                SensorManager.getRotationMatrixFromVector(fArr, sensorEvent.values);
                result = Boolean.TRUE;
            } catch (Throwable th) {
                result = new Failure(th);
            }
            if (result instanceof Failure) {
                result = false;
            }
            z2 = (Boolean) result;
        } else {
            return;
        }
        if (z2) {
            // fArr[8] is the world-up component of the device z axis. flat is set when its
            // magnitude drops below 0.4 and cleared only above 0.55, so 0.5 keeps the previous
            // state. A non-finite value also keeps it.
            float f2 = fArr[8];
            boolean z3 = this.flat;
            // Hysteresis: a wider threshold applies while the state is already set.
            if (Math.abs(f2) <= Float.MAX_VALUE) {
                float abs = Math.abs(f2);
                z3 = this.flat ? abs <= 0.55F : abs < 0.4F;
            }
            this.flat = z3;
            int displayRotation = getDisplayRotation();
            // Remap the axes to match the current display rotation.
            switch (displayRotation) {
                case 1:
                    // Axis codes 1, 2 and 3 are X, Y and Z, and 129, 130 and 131 are their
                    // negatives. When flat is set, Z takes the place of Y.
                    intValue = this.flat ? 3 : 2;
                    intValue2 = 129;
                    break;
                case 2:
                    intValue = 129;
                    intValue2 = this.flat ? 131 : 130;
                    break;
                case 3:
                    intValue = this.flat ? 131 : 130;
                    intValue2 = 1;
                    break;
                default:
                    intValue = 1;
                    intValue2 = this.flat ? 3 : 2;
                    break;
            }
            // Rotation 0 with flat cleared maps X to X and Y to Y, so the remap is skipped. If
            // remapping fails, the unmapped matrix is used.
            if (intValue != 1 || intValue2 != 2) {
                float[] fArr6 = this.remappedMatrix;
                if (SensorManager.remapCoordinateSystem(fArr, intValue, intValue2, fArr6)) {
                    fArr = fArr6;
                }
            }
            float[] fArr7 = this.orientationAngles;
            // Index 0 is the azimuth in radians, in [-π, π].
            SensorManager.getOrientation(fArr, fArr7);
            double d = fArr7[0];
            if (Math.abs(d) <= Double.MAX_VALUE) {
                double degrees2 = Math.toDegrees(d);
                if (Math.abs(degrees2) <= Double.MAX_VALUE) {
                    double d2 = 360;
                    // Wraps into [0, 360). For example, -90 becomes 270 and 360 becomes 0.
                    double d3 = ((degrees2 % d2) + d2) % d2;
                    degrees = (d3 == 0.0d || d3 >= d2) ? 0.0d : d3;
                } else {
                    degrees = 0.0d;
                }
            } else {
                degrees = Double.NaN;
            }
            // A NaN azimuth emits no heading.
            if (!(Double.isNaN(degrees) || Double.isInfinite(degrees))) {
                double d4 = degrees;
                // elapsedRealtime is monotonic, so wall-clock changes do not affect the 50 ms gap.
                long elapsedRealtime = SystemClock.elapsedRealtime();
                Double heading = null;
                if (Math.abs(d4) <= Double.MAX_VALUE) {
                    double target = MathUtils.normalizeAngle(d4);
                    SmoothingState smoothingState = this.smoothingState;
                    Double previous = (Double) smoothingState.smoothedHeading;
                    if (previous == null) {
                        smoothingState.smoothedHeading = Double.valueOf(target);
                        smoothingState.emittedHeading = Double.valueOf(target);
                        smoothingState.emittedAt = Long.valueOf(elapsedRealtime);
                        heading = Double.valueOf(target);
                    } else {
                        double doubleValue = previous.doubleValue();
                        // Moves the smoothed heading 0.22 of angleDifference toward target. A
                        // difference of 10 moves it by 2.2.
                        double smoothed = MathUtils.normalizeAngle(MathUtils.angleDifference(doubleValue, target) * 0.22d + doubleValue);
                        smoothingState.smoothedHeading = Double.valueOf(smoothed);
                        Double d5 = (Double) smoothingState.emittedHeading;
                        Long l = (Long) smoothingState.emittedAt;
                        if (d5 != null && l != null) {
                            // Both limits must hold. For example, 60 ms with a change of 1 degree
                            // emits nothing.
                            long longValue = elapsedRealtime - l.longValue();
                            double delta = Math.abs(MathUtils.angleDifference(d5.doubleValue(), smoothed));
                            // Emit only after enough time and a large enough change.
                            if (longValue >= 50L && delta >= 1.5d) {
                                smoothingState.emittedHeading = Double.valueOf(smoothed);
                                smoothingState.emittedAt = Long.valueOf(elapsedRealtime);
                                heading = Double.valueOf(smoothed);
                            }
                        } else {
                            // With no prior emission recorded, the smoothed value is emitted at
                            // once.
                            smoothingState.emittedHeading = Double.valueOf(smoothed);
                            smoothingState.emittedAt = Long.valueOf(elapsedRealtime);
                            heading = Double.valueOf(smoothed);
                        }
                    }
                }
                if (heading != null) {
                    this.headingCallback.accept(heading);
                }
            }
        }
    }

    /**
     * Returns 0, the natural orientation, when no display is found or the lookup throws.
     * Context.getDisplay is used from API 30 on, and WindowManager.getDefaultDisplay before that.
     */
    private final int getDisplayRotation() {
        try {
            if (Build.VERSION.SDK_INT >= 30) {
                Display display = this.context.getDisplay();
                return display != null ? display.getRotation() : 0;
            }
            Object systemService = this.context.getSystemService("window");
            WindowManager windowManager = systemService instanceof WindowManager ? (WindowManager) systemService : null;
            Display defaultDisplay = windowManager != null ? windowManager.getDefaultDisplay() : null;
            return defaultDisplay != null ? defaultDisplay.getRotation() : 0;
        } catch (Throwable th) {
            return 0;
        }
    }

    // Rejects non-finite samples; otherwise copies or low-pass filters them into output.
    public static boolean lowPass(float[] input, float[] output, boolean smoothing) {
        float f2 = input[0];
        float f3 = input[1];
        float f4 = input[2];
        // A rejected sample leaves output unchanged, and the caller then skips the event.
        if (Math.abs(f2) <= Float.MAX_VALUE && Math.abs(f3) <= Float.MAX_VALUE && Math.abs(f4) <= Float.MAX_VALUE) {
            if (!smoothing) {
                output[0] = f2;
                output[1] = f3;
                output[2] = f4;
            } else {
                // Each sample moves output a quarter of the way toward input. For example, output
                // 0 and input 4 give 1. Callers pass smoothing false for the first sample, so
                // filtering starts from a real reading rather than zeros.
                float f5 = 0.25F;
                output[0] = (f2 - output[0]) * f5 + output[0];
                output[1] = (f3 - output[1]) * f5 + output[1];
                output[2] = (f4 - output[2]) * f5 + output[2];
            }
            return true;
        }
        return false;
    }
}
