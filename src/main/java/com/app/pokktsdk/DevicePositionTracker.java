/*
 * Turns accelerometer readings into a signal for whether the device is still held as it was at the
 * start of an ad session, and reports that signal through an OrientationCallback. start()
 * registers for sensor events and records the starting display rotation. While no callback is set,
 * each sample adds to running averages that form a baseline tilt. Once onData() installs a
 * callback, processSample() about once a second compares the current tilt with that baseline,
 * remapped into the present orientation by computeScreenAngle(), and calls onResumed() or
 * onStopped(). A long run of failed checks calls resetTracking(), and onDone() ends the session so
 * a fresh baseline is gathered.
 */
package com.app.pokktsdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.app.pokktsdk.callback.OrientationCallback;
import com.app.pokktsdk.callback.SessionEventListener;
import com.app.pokktsdk.model.RotationAngles;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.model.SdkPreferences;

public class DevicePositionTracker implements SensorEventListener, SessionEventListener {
    private SensorManager sensorManager;
    private Sensor accelerometer;

    /**
     * Throttles processSample: baseline updates and callback checks happen at most once per this
     * many milliseconds. Every event still updates the sums and angles.
     */
    private int sampleIntervalMs = 1000;
    /**
     * How long the checks may keep failing before tracking is reset. start() replaces the
     * two-minute default with the preference value in seconds times 1000, so a setting of 30 gives
     * 30000.
     */
    private int stillTimeoutMs = 120 * 1000;
    /**
     * Time of the last passing check, or of start() or the last reset. processSample compares it
     * with now against stillTimeoutMs.
     */
    private long lastChangeTime;
    private long lastSampleTime;
    private long now;
    private float[] sensorValues = new float[3];
    /**
     * Baseline tilt, recorded only while no callback is set. X and Y are rounded averages of
     * absolute readings, so they are never negative. Z is the latest raw reading.
     */
    double baseX, baseY, baseZ;
    /**
     * Tilt angles of the latest sample, in whole degrees from 0 to 359, refreshed on every sensor
     * event.
     */
    private double azimuth, roll;

    private static DevicePositionTracker instance = null;
    private RotationAngles angles = new RotationAngles();
    private OrientationCallback callback;
    /**
     * Static count of events since the last reset. It is incremented before processSample runs, so
     * the averages never divide by zero.
     */
    private static long sampleCount = 0;
    /**
     * Running sums of absolute axis readings. resetTracking() clears them.
     */
    double accumX;
    double accumY;
    double accumZ;
    /**
     * Display rotation captured in start() and onDone(). It stays -1 before then, and in that case
     * computeScreenAngle matches no case and uses a zero baseline.
     */
    private int initialRotation = -1;
    /**
     * Set to this instance in start(), so other code can reach the tracker through the
     * SessionEventListener type.
     */
    public static SessionEventListener sharedTracker;
    private float prevX = 0, prevY = 0, currentX = 0, currentY = 0, currentZ = 0;
    private double lastScreenAngle = 0;
    private double lastDeviceAngle = 0;

    private DevicePositionTracker() {
        // Constructor as a singleton class
    }

    /**
     * Lazily creates the single tracker. The null check is repeated inside the lock so that two
     * threads racing here build only one instance.
     */
    public static DevicePositionTracker getInstance() {
        if (instance == null) {
            synchronized (DevicePositionTracker.class) {
                if (instance == null) {
                    instance = new DevicePositionTracker();
                }
            }
        }
        return instance;
    }

    Context context;
    /**
     * Current orientation as a Surface rotation value from 0 to 3, set by onData() and
     * onProgress(). onDone() sets it to -1, which makes every orientation switch fall through.
     */
    int orientation;

    /**
     * Decides whether the latest sample counts as still in position. The checks run in this order:
     * a pending reset always passes; then a ±30° window around the screen angle, together with
     * facing the user; then a flat device; then facing the user on both axes. Whenever X and Y
     * both round to 0 the result is false, and the angle comparison there only decides whether the
     * flat message is logged.
     */
    private boolean isStableOrientation(double deviceAngle, double phoneAngle) {
        // reset enabled
        if (resetEnabled) {
            Logger.d("DevicePosition = reset enabled");
            return true;
        }
        // close to avg orientation
        else if (isNearAverage(deviceAngle, phoneAngle)) {
            Logger.d("DevicePosition = close to average");
            return true;
        } else if (Math.abs(Math.round(currentX)) <= 0 && Math.abs(Math.round(currentY)) <= 0) {
            if (isAngleChanged(getCurrentAngle(), phoneAngle)) {
                Logger.d("DevicePosition = has become flat");
                return false;
            }
        } else if (isFacingUser(false)) {
            Logger.d("DevicePosition = facing user");
            return true;
        }
        return false;
    }

    /**
     * Tests whether azimuth and roll fall inside arcs taken from RotationAngles. The orientation
     * field picks the landscape or portrait family, and the live display rotation picks which
     * bounds apply. A negative Z (face down) switches to the face-down roll bounds in landscape,
     * or the face-down azimuth bounds in portrait. With ignoreZ set, only roll is tested in
     * landscape and only azimuth in portrait. If the display rotation is outside the family, every
     * bound stays 0, so only an angle of exactly 0 passes.
     */
    private boolean isFacingUser(boolean ignoreZ) {
        boolean condition1;
        int azimuthStart, azimuthEnd, rollStart, rollEnd;
        azimuthStart = azimuthEnd = rollStart = rollEnd = 0;
        int shouldHaveIgnoredZ = 0;
        if (ignoreZ)
            shouldHaveIgnoredZ = 1;

        // The rotation is read from the display on every call, so it can differ from the
        // orientation field. This needs the context stored by start().
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();
        switch (orientation) {
            case Surface.ROTATION_90: // landscape
            case Surface.ROTATION_270:
                switch (rotation) {
                    case Surface.ROTATION_90:
                        if (currentZ < 0) {
                            rollStart = angles.getRotation90FaceDownRollStart();
                            rollEnd = angles.getRotation90FaceDownRollEnd();
                        } else {
                            rollStart = angles.getRotation90RollStart();
                            rollEnd = angles.getRotation90RollEnd();
                        }
                        azimuthStart = angles.getRotation90AzimuthStart();
                        azimuthEnd = angles.getRotation90AzimuthEnd();
                        break;
                    case Surface.ROTATION_270:
                        if (currentZ < 0) {
                            rollStart = angles.getRotation270FaceDownRollStart();
                            rollEnd = angles.getRotation270FaceDownRollEnd();
                        } else {
                            rollStart = angles.getRotation270RollStart();
                            rollEnd = angles.getRotation270RollEnd();
                        }
                        azimuthStart = angles.getRotation270AzimuthStart();
                        azimuthEnd = angles.getRotation270AzimuthEnd();
                        break;
                }

                if (shouldHaveIgnoredZ == 1) {
                    condition1 = isAngleInRange(roll, rollStart, rollEnd);
                    if (condition1)
                        return true;
                } else {
                    condition1 = isAngleInRange(azimuth, azimuthStart, azimuthEnd);

                    if (condition1 && isAngleInRange(roll, rollStart, rollEnd))
                        return true;
                }

                break;
            case Surface.ROTATION_0: // potrait
            case Surface.ROTATION_180:
                switch (rotation) {
                    case Surface.ROTATION_0:
                        if (currentZ < 0) {
                            azimuthStart = angles.getRotation0FaceDownAzimuthStart();
                            azimuthEnd = angles.getRotation0FaceDownAzimuthEnd();
                        } else {
                            azimuthStart = angles.getRotation0AzimuthStart();
                            azimuthEnd = angles.getRotation0AzimuthEnd();
                        }
                        rollStart = angles.getRotation0RollStart();
                        rollEnd = angles.getRotation0RollEnd();
                        break;
                    case Surface.ROTATION_180:
                        if (currentZ < 0) {
                            azimuthStart = angles.getRotation180FaceDownAzimuthStart();
                            azimuthEnd = angles.getRotation180FaceDownAzimuthEnd();
                        } else {
                            azimuthStart = angles.getRotation180AzimuthStart();
                            azimuthEnd = angles.getRotation180AzimuthEnd();
                        }
                        rollStart = angles.getRotation180RollStart();
                        rollEnd = angles.getRotation180RollEnd();
                        break;
                }

                if (shouldHaveIgnoredZ == 1) {
                    condition1 = isAngleInRange(azimuth, azimuthStart, azimuthEnd);

                    if (condition1)
                        return true;
                } else {
                    condition1 = isAngleInRange(azimuth, azimuthStart, azimuthEnd);

                    if (condition1 && isAngleInRange(roll, rollStart, rollEnd))
                        return true;
                }
                break;
        }

        return false;
    }

    private boolean isAngleInRange(double target, double start, double end) {
        return isAngleWithinArc(target, start, end);
    }

    boolean resetEnabled = false;
    /**
     * Angle of the current sample for the present family: azimuth (from X and Z) in landscape,
     * roll (from Y and Z) in portrait, and 0 for any other orientation value.
     */
    private double getCurrentAngle() {
        double currentAngle;
        switch (orientation) {
            case Surface.ROTATION_90: // landscape
            case Surface.ROTATION_270:
                currentAngle = getAzimuth(currentX, currentY, currentZ);
                break;
            case Surface.ROTATION_0: // potrait
            case Surface.ROTATION_180:
                currentAngle = getRoll(currentY, currentZ);
                break;
            default:
                currentAngle = 0.0d;
                break;
        }
        return currentAngle;
    }

    /**
     * Inclusive test for the query lying on the shorter arc between the two bounds, whatever order
     * they come in. Example: start 330 and end 30 give a sweep of 60. That is under 180, so the
     * bounds swap to 30 and 330, and because 330 > 30 the wrapped test q >= 330 or q <= 30
     * applies: 350 passes and 180 fails. Start 10 and end 50 swap to 50 and 10, and the test is
     * 10..50 directly.
     */
    private boolean isAngleWithinArc(double query, double startAngle, double endAngle) {
        double sweepAngle = (endAngle - startAngle) % 360;
        sweepAngle += 360;
        sweepAngle %= 360;

        if (sweepAngle < 180) {
            double tmp = startAngle;
            startAngle = endAngle;
            endAngle = tmp;
        }
        boolean ret = false;
        if (endAngle <= startAngle)
            ret = (query >= endAngle) && (query <= startAngle);
        else
            ret = (query >= endAngle) || (query <= startAngle);

        return ret;
    }

    /**
     * Angle of the (-x, -z) vector, rounded to whole degrees and shifted into 0..359. Example: x =
     * 5, z = -5 gives atan2(-5, 5) = -45, stored as 315. x = -5, z = -5 gives 45.
     */
    private double getAzimuth(double x, double y, double z) {
        // Calculation of the angles on the screen
        double fi = Math.toDegrees(Math.atan2(-x, -z));
        // Correct for mapping to 0..360
        fi = Math.round(fi);
        double azim = fi < 0.0d ? fi + 360.0d : fi;

        return azim;
    }

    /**
     * Same formula as getAzimuth, applied to the pair passed in. Callers pass Y and Z, so the
     * result is the tilt in the Y–Z plane.
     */
    private double getRoll(double x, double z) {
        // Calculating the angle of the device
        double fi = Math.toDegrees(Math.atan2(-x, -z));
        // Correct for mapping to 0..360
        fi = Math.round(fi);
        double azim = fi < 0.0d ? fi + 360.0d : fi;

        return azim;
    }

    /**
     * Runs on every accelerometer event. The angles and running sums always update, and the rest
     * is throttled by sampleIntervalMs. With no callback it only refreshes the baseline; with one
     * it compares the current tilt against the baseline and reports the result.
     */
    private void processSample() {
        currentX = sensorValues[0];
        currentY = sensorValues[1];
        currentZ = sensorValues[2];

        accumX += Math.abs(currentX);
        accumY += Math.abs(currentY);
        accumZ += Math.abs(currentZ);

        azimuth = getAzimuth(currentX, currentY, currentZ);
        roll = getRoll(currentY, currentZ);

        if (now - lastSampleTime >= sampleIntervalMs) {

            if (callback == null) {
                baseX = Math.round(accumX / sampleCount);
                baseY = Math.round(accumY / sampleCount);
                // Unlike X and Y, Z is not averaged and keeps its sign, so the baseline still
                // records whether the device was face down.
                baseZ = currentZ;
            } else {
                double screenAngle, deviceAngle;
                deviceAngle = getCurrentAngle();
                screenAngle = computeScreenAngle();
                // A passing check restarts the timeout window. Failing checks pile up until
                // stillTimeoutMs has passed since the last pass. Then resetTracking sets
                // resetEnabled, and every later check passes until onDone().
                if (isStableOrientation(deviceAngle, screenAngle)) {
                    callback.onResumed();
                    lastChangeTime = now;
                } else {
                    callback.onStopped();
                    if (now - lastChangeTime >= stillTimeoutMs) {
                        resetTracking();
                    }
                }
            }
            // Updated after either branch, so the next check waits a full interval.
            lastSampleTime = now;
            prevX = currentX;
            prevY = currentY;
        }
    }

    /**
     * True when the two rounded angles differ at all, but only for orientations 0 to 3. Any other
     * orientation always gives false. Both family branches run the same test.
     */
    private boolean isAngleChanged(double current, double base) {
        switch (orientation) {
            case Surface.ROTATION_90: // landscape
            case Surface.ROTATION_270:
                if (current != base) {
                    return true;
                }
                break;
            case Surface.ROTATION_0: // potrait
            case Surface.ROTATION_180:
                if (current != base)
                    return true;
                break;
        }
        return false;
    }

    /**
     * Builds a ±30° window around avg and wraps each end once into range. For avg 10 the window is
     * 340..40, which isAngleInRange treats as the arc through 0. The sampled azimuth is tested in
     * landscape and the sampled roll in portrait, and isFacingUser(true) must also hold. Other
     * orientations always return false.
     */
    private boolean isNearAverage(double current, double avg) {
        // accepted window is 30 degrees on either side of the average, wrapped into 0..360
        double azimuthLow = avg - 30;
        double azimuthHigh = avg + 30;
        double rollLow = avg - 30;
        double rollHigh = 30 + avg;
        if (azimuthLow < 0) {
            azimuthLow += 360;
        } else if (azimuthLow > 360) {
            azimuthLow -= 360;
        }
        if (azimuthHigh < 0) {
            azimuthHigh += 360;
        } else if (azimuthHigh > 360) {
            azimuthHigh -= 360;
        }
        if (rollLow < 0) {
            rollLow += 360;
        } else if (rollLow > 360) {
            rollLow -= 360;
        }
        if (rollHigh < 0) {
            rollHigh += 360;
        } else if (rollHigh > 360) {
            rollHigh -= 360;
        }
        switch (orientation) {
            case Surface.ROTATION_90: // landscape
            case Surface.ROTATION_270:
                if (isAngleInRange(azimuth, azimuthLow, azimuthHigh) && isFacingUser(true))
                    return true;
                break;
            case Surface.ROTATION_0: // potrait
            case Surface.ROTATION_180:
                if (isAngleInRange(roll, rollLow, rollHigh) && isFacingUser(true))
                    return true;
                break;
        }
        return false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Every event counts toward sampleCount and updates now, whatever its sensor type. Only
        // accelerometer events replace sensorValues.
        Sensor sensor = event.sensor;
        ++sampleCount;
        now = System.currentTimeMillis();
        switch (sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:

                sensorValues = event.values.clone();
                break;
        }
        // sensorValues starts as a zero array, so processSample runs on every event.
        if (sensorValues != null)
            processSample();
    }

    /**
     * Clears the sums so a new baseline builds from fresh samples. It sets resetEnabled, so
     * isStableOrientation passes until onDone clears it, and it restarts the timeout window.
     */
    private void resetTracking() {
        accumX = 0;
        accumY = 0;
        accumZ = 0;
        sampleCount = 0;
        resetEnabled = true;
        lastChangeTime = now;
    }

    /**
     * Expresses the baseline in the current orientation's frame and returns its angle.
     * initialRotation (the rotation when the baseline was captured) and orientation pick a
     * quarter-turn remap of X and Y. For example, starting at rotation 0 and now at 1, baseline
     * (2, 5) becomes (5, -2). Portrait returns the roll of the remapped Y and baseZ, and landscape
     * returns the azimuth. Orientations with no matching case leave the remapped values at 0.
     */
    private double computeScreenAngle() {
        double newBaseX = 0, newBaseY = 0;
        switch (initialRotation) {
            case Surface.ROTATION_0:
                if (orientation == 0) {
                    newBaseX = baseX;
                    newBaseY = baseY;
                } else if (orientation == 1) {
                    newBaseX = baseY;
                    newBaseY = -baseX;
                } else if (orientation == 2) {
                    newBaseX = -baseX;
                    newBaseY = -baseY;
                } else if (orientation == 3) {
                    newBaseX = -baseY;
                    newBaseY = baseX;
                }
                break;
            case Surface.ROTATION_90:
                if (orientation == 0) {
                    newBaseX = baseY;
                    newBaseY = baseX;
                } else if (orientation == 1) {
                    newBaseX = baseX;
                    newBaseY = -baseY;
                } else if (orientation == 2) {
                    newBaseX = -baseY;
                    newBaseY = -baseX;
                } else if (orientation == 3) {
                    newBaseX = -baseX;
                    newBaseY = baseY;
                }
                break;
            case Surface.ROTATION_180:
                if (orientation == 0) {
                    newBaseX = baseX;
                    newBaseY = baseY;
                } else if (orientation == 1) {
                    newBaseX = baseY;
                    newBaseY = -baseX;
                } else if (orientation == 2) {
                    newBaseX = -baseX;
                    newBaseY = -baseY;
                } else if (orientation == 3) {
                    newBaseX = baseY;
                    newBaseY = -baseX;
                }
                break;
            case Surface.ROTATION_270:
                if (orientation == 0) {
                    newBaseX = baseY;
                    newBaseY = baseX;
                } else if (orientation == 1) {
                    newBaseX = baseX;
                    newBaseY = -baseY;
                } else if (orientation == 2) {
                    newBaseX = -baseY;
                    newBaseY = -baseX;
                } else if (orientation == 3) {
                    newBaseX = -baseX;
                    newBaseY = baseY;
                }
                break;
        }
        double fi;
        if (orientation == Surface.ROTATION_0 ||
                orientation == Surface.ROTATION_180) {
            fi = getRoll(newBaseY, baseZ);
            lastScreenAngle = getAzimuth(newBaseX, newBaseY, baseZ);
        } else {
            fi = getAzimuth(newBaseX, newBaseY, baseZ);
            lastDeviceAngle = getRoll(newBaseY, baseZ);

        }
        return fi;
    }


    @Override
    public void onProgress(int position) {
        // Stores the given position directly as the orientation. It only matches the checks when
        // it is a Surface rotation value from 0 to 3.
        orientation = position;
    }

    /**
     * Must run before onData() or onDone(), because both read the context stored here. Registers
     * for accelerometer events at SENSOR_DELAY_NORMAL and records initialRotation for later
     * remapping.
     */
    public void start(Context context) {
        this.context = context;
        sharedTracker = this;
        lastChangeTime = System.currentTimeMillis();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        stillTimeoutMs = SdkPreferences.getInstance(context).getViewabilityPauseDuration() * 1000;

        if (sensorManager != null)
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

        Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        initialRotation = d.getRotation();
    }

    @Override
    public void onData(OrientationCallback trackingCallback) {
        this.callback = trackingCallback;
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        orientation = display.getRotation();
    }


    @Override
    public void onDone() {
        Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        initialRotation = d.getRotation();
        orientation = -1;
        resetTracking();
        resetEnabled = false;
        callback = null;
    }
}
