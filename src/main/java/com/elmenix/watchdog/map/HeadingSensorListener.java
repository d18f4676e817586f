/*
 * Turns sensor events into a smoothed compass heading in degrees and passes it to a
 * HeadingConsumer. The owner registers this listener either with the rotation vector sensor
 * (rotationVectorMode set) or with the accelerometer and magnetometer pair, and then sets
 * registered. onSensorChanged builds a rotation matrix, remaps it for the display rotation and the
 * flat flag, and takes the azimuth. It runs that azimuth through the shared SmoothingState before
 * calling the consumer. stopListening unregisters and clears that state.
 */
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
    /**
     * accelReceived and magReceived record whether each low-pass buffer already holds a first
     * sample; the pair-mode matrix is built only once both are set, and stopListening clears them.
     */
    public boolean accelReceived;
    public boolean flat;
    public boolean magReceived;
    /**
     * The owner sets this after a successful registration; while it is false every event is
     * ignored, which also drops events delivered after stopListening.
     */
    public boolean registered;
    /**
     * Chooses which events count: true accepts only rotation vector events, false only
     * accelerometer and magnetometer events.
     */
    public boolean rotationVectorMode;

    public HeadingSensorListener(Context context, HeadingConsumer headingCallback) {
        Object sensorService;
        SmoothingState smoothingState = new SmoothingState(2, false);
        this.context = context;
        this.headingCallback = headingCallback;
        this.smoothingState = smoothingState;
        // If the lookup throws, the Failure becomes a null manager below, which leaves every
        // sensor null, so the owner never registers this listener.
        try {
            Object systemService = context.getSystemService(Context.SENSOR_SERVICE);
            sensorService = systemService instanceof SensorManager ? (SensorManager) systemService : null;
        } catch (Throwable th) {
            sensorService = new Failure(th);
        }
        SensorManager sensorManager = (SensorManager) (sensorService instanceof Failure ? null : sensorService);
        this.sensorManager = sensorManager;
        this.rotationVectorSensor = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) : null;
        this.accelerometer = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
        this.magnetometer = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) : null;
        // These buffers are reused on every event and overwritten in place; gravity and
        // geomagnetic also carry the low-pass filter state from one event to the next.
        this.rotationMatrix = new float[9];
        this.remappedMatrix = new float[9];
        this.orientationAngles = new float[3];
        this.gravity = new float[3];
        this.geomagnetic = new float[3];
    }

    public final void stopListening() {
        if (!this.registered) {
            return;
        }
        // registered is cleared first so that any event still delivered is dropped by
        // onSensorChanged.
        this.registered = false;
        try {
            SensorManager sensorManager = this.sensorManager;
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }
        } catch (Throwable th) {
        }
        // With the smoothing state cleared, the first reading after the next registration is
        // emitted at once instead of being blended with a stale heading.
        SmoothingState smoothingState = this.smoothingState;
        smoothingState.smoothedHeading = null;
        smoothingState.emittedHeading = null;
        smoothingState.emittedAt = null;
        this.accelReceived = false;
        this.magReceived = false;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent sensorEvent) {
        int axisX;
        int axisY;
        double degrees;
        if (!this.registered || sensorEvent == null) {
            return;
        }
        int type = sensorEvent.sensor.getType();
        boolean matrixReady = true;
        float[] matrix = this.rotationMatrix;
        float[] geomagnetic = this.geomagnetic;
        float[] gravity = this.gravity;
        // There are three routes to a matrix: a rotation vector event in rotationVectorMode, or an
        // accelerometer or magnetometer event in pair mode once both buffers hold data. An event
        // of the wrong kind for the current mode returns early, and an unknown type leaves
        // matrixReady false.
        if (type != Sensor.TYPE_ROTATION_VECTOR) {
            if (type == Sensor.TYPE_ACCELEROMETER) {
                if (this.rotationVectorMode) {
                    return;
                }
                float[] accelValues = sensorEvent.values;
                // A sample with fewer than three values, or with a non-finite value, is dropped.
                // The first accepted sample is copied and later ones are filtered. The matrix is
                // rebuilt only when the magnetometer has also reported.
                if (accelValues.length >= 3 && lowPass(accelValues, gravity, this.accelReceived)) {
                    this.accelReceived = true;
                    if (this.magReceived) {
                        // getRotationMatrix returns false when it cannot build a matrix from the
                        // two vectors, and then nothing is emitted for this event.
                        matrixReady = SensorManager.getRotationMatrix(matrix, null, gravity, geomagnetic);
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
                if (this.rotationVectorMode) {
                    return;
                }
                float[] magValues = sensorEvent.values;
                if (magValues.length >= 3 && lowPass(magValues, geomagnetic, this.magReceived)) {
                    this.magReceived = true;
                    if (this.accelReceived) {
                        matrixReady = SensorManager.getRotationMatrix(matrix, null, gravity, geomagnetic);
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } else {
                matrixReady = false;
            }
        } else if (this.rotationVectorMode) {
            Object result;
            try {
                SensorManager.getRotationMatrixFromVector(matrix, sensorEvent.values);
                result = Boolean.TRUE;
            } catch (Throwable th) {
                result = new Failure(th);
            }
            // An exception from the conversion becomes false, so a bad vector yields no heading
            // instead of propagating out of onSensorChanged.
            if (result instanceof Failure) {
                result = false;
            }
            matrixReady = (Boolean) result;
        } else {
            return;
        }
        if (matrixReady) {
            // matrix[8] is the world-up component of the device z axis. flat is set when its
            // magnitude drops below 0.4 and cleared only above 0.55, so 0.5 keeps the previous
            // state. A non-finite value also keeps it.
            float upZ = matrix[8];
            boolean nowFlat = this.flat;
            // Hysteresis: a wider threshold applies while the state is already set.
            if (Math.abs(upZ) <= Float.MAX_VALUE) {
                float abs = Math.abs(upZ);
                nowFlat = this.flat ? abs <= 0.55F : abs < 0.4F;
            }
            this.flat = nowFlat;
            // The result is 0 to 3 for 0, 90, 180 and 270 degrees, and 0 whenever the display
            // cannot be read.
            int displayRotation = getDisplayRotation();
            // Remap the axes to match the current display rotation.
            switch (displayRotation) {
                // Each rotated case picks a different axis pair, and when flat is set the Z axis
                // takes the place of the Y axis; for example, rotation 1 uses (Z, -X) instead of
                // (Y, -X).
                case 1:
                    axisX = this.flat ? SensorManager.AXIS_Z : SensorManager.AXIS_Y;
                    axisY = SensorManager.AXIS_MINUS_X;
                    break;
                case 2:
                    axisX = SensorManager.AXIS_MINUS_X;
                    axisY = this.flat ? SensorManager.AXIS_MINUS_Z : SensorManager.AXIS_MINUS_Y;
                    break;
                case 3:
                    axisX = this.flat ? SensorManager.AXIS_MINUS_Z : SensorManager.AXIS_MINUS_Y;
                    axisY = SensorManager.AXIS_X;
                    break;
                default:
                    axisX = SensorManager.AXIS_X;
                    axisY = this.flat ? SensorManager.AXIS_Z : SensorManager.AXIS_Y;
                    break;
            }
            // Rotation 0 with flat cleared is the identity pair, so no remap is done; if
            // remapCoordinateSystem fails, the unmapped matrix is used.
            if (axisX != SensorManager.AXIS_X || axisY != SensorManager.AXIS_Y) {
                float[] remapped = this.remappedMatrix;
                if (SensorManager.remapCoordinateSystem(matrix, axisX, axisY, remapped)) {
                    matrix = remapped;
                }
            }
            float[] orientation = this.orientationAngles;
            SensorManager.getOrientation(matrix, orientation);
            double azimuth = orientation[0];
            if (Math.abs(azimuth) <= Double.MAX_VALUE) {
                double azimuthDegrees = Math.toDegrees(azimuth);
                if (Math.abs(azimuthDegrees) <= Double.MAX_VALUE) {
                    double fullTurn = 360;
                    // This wraps the angle into [0, 360). For example, -0.5 rad is about -28.65
                    // degrees, and (-28.65 % 360 + 360) % 360 gives 331.35. Zero or a full turn is
                    // reported as 0.
                    double wrapped = ((azimuthDegrees % fullTurn) + fullTurn) % fullTurn;
                    degrees = (wrapped == 0.0d || wrapped >= fullTurn) ? 0.0d : wrapped;
                } else {
                    degrees = 0.0d;
                }
            } else {
                degrees = Double.NaN;
            }
            if (!(Double.isNaN(degrees) || Double.isInfinite(degrees))) {
                double current = degrees;
                long elapsedRealtime = SystemClock.elapsedRealtime();
                Double heading = null;
                if (Math.abs(current) <= Double.MAX_VALUE) {
                    double target = MathUtils.normalizeAngle(current);
                    SmoothingState smoothingState = this.smoothingState;
                    Double previous = (Double) smoothingState.smoothedHeading;
                    // The first reading after a reset seeds both the smoothed and the emitted
                    // heading and is passed on unchanged.
                    if (previous == null) {
                        smoothingState.smoothedHeading = Double.valueOf(target);
                        smoothingState.emittedHeading = Double.valueOf(target);
                        smoothingState.emittedAt = Long.valueOf(elapsedRealtime);
                        heading = Double.valueOf(target);
                    } else {
                        double previousHeading = previous.doubleValue();
                        // Moves the smoothed heading 22 percent of the angleDifference toward the
                        // new reading; with a previous heading of 10 and a difference of 20, the
                        // sum is 10 + 4.4 = 14.4 before normalizeAngle.
                        double smoothed = MathUtils.normalizeAngle(MathUtils.angleDifference(previousHeading, target) * 0.22d + previousHeading);
                        smoothingState.smoothedHeading = Double.valueOf(smoothed);
                        Double lastEmitted = (Double) smoothingState.emittedHeading;
                        Long lastEmittedAt = (Long) smoothingState.emittedAt;
                        // The smoothed value updates on every event, but emission is throttled:
                        // with 100 last emitted and a change of 1.2 degrees, nothing is sent even
                        // after 50 ms, because 1.2 is below 1.5.
                        if (lastEmitted != null && lastEmittedAt != null) {
                            long sinceEmitted = elapsedRealtime - lastEmittedAt.longValue();
                            double delta = Math.abs(MathUtils.angleDifference(lastEmitted.doubleValue(), smoothed));
                            // Emit only after enough time and a large enough change.
                            if (sinceEmitted >= 50L && delta >= 1.5d) {
                                smoothingState.emittedHeading = Double.valueOf(smoothed);
                                smoothingState.emittedAt = Long.valueOf(elapsedRealtime);
                                heading = Double.valueOf(smoothed);
                            }
                        } else {
                            // Without an emitted heading and time to compare against, the smoothed
                            // value is emitted at once and becomes the new reference.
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
     * Uses Context.getDisplay on API 30 and later and the window manager's default display before
     * that. A missing display or any exception gives 0, which selects the default remap.
     */
    private final int getDisplayRotation() {
        try {
            if (Build.VERSION.SDK_INT >= 30) {
                Display display = this.context.getDisplay();
                return display != null ? display.getRotation() : 0;
            }
            Object systemService = this.context.getSystemService(Context.WINDOW_SERVICE);
            WindowManager windowManager = systemService instanceof WindowManager ? (WindowManager) systemService : null;
            Display defaultDisplay = windowManager != null ? windowManager.getDefaultDisplay() : null;
            return defaultDisplay != null ? defaultDisplay.getRotation() : 0;
        } catch (Throwable th) {
            return 0;
        }
    }

    // Rejects non-finite samples; otherwise copies or low-pass filters them into output.
    public static boolean lowPass(float[] input, float[] output, boolean smoothing) {
        float x = input[0];
        float y = input[1];
        float z = input[2];
        // Math.abs(v) <= Float.MAX_VALUE is false for NaN and both infinities, so a sample
        // containing any of them leaves output untouched and returns false.
        if (Math.abs(x) <= Float.MAX_VALUE && Math.abs(y) <= Float.MAX_VALUE && Math.abs(z) <= Float.MAX_VALUE) {
            if (!smoothing) {
                output[0] = x;
                output[1] = y;
                output[2] = z;
            } else {
                // Each axis moves a quarter of the way toward the new sample: output 0 and input 8
                // gives 2, and a second identical sample gives 3.5.
                float alpha = 0.25F;
                output[0] = (x - output[0]) * alpha + output[0];
                output[1] = (y - output[1]) * alpha + output[1];
                output[2] = (z - output[2]) * alpha + output[2];
            }
            return true;
        }
        return false;
    }
}
