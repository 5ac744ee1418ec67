/*
 * Turns accelerometer and magnetometer readings into shake, tilt and heading events for an
 * MRAIDExtensionCallback. getInstance hands out one shared instance, and startListening registers
 * its single listener for both sensors. Each event updates the public tilt fields. Once more than
 * 100 ms have passed since the last evaluated sample, the listener checks shake force, tilt
 * direction and compass heading, each throttled by its own interval. The setters change thresholds
 * read on later events, and stopListening unregisters the listener.
 */
package com.app.pokktsdk.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.app.pokktsdk.delegates.MRAIDExtensionCallback;

import java.util.List;

public class ShakeTiltSensor {

    private static ShakeTiltSensor instance = null;
    /**
     * Static and reassigned by startListening and by both capability checks, so the latest call
     * decides which manager stopListening uses.
     */
    private static SensorManager sensorManager;
    private MRAIDExtensionCallback callback;
    /**
     * Null means not yet checked. A check with a null context caches false permanently.
     */
    private Boolean hasAccelerometer;
    private Boolean hasMagnetometer;

    public float tiltX = 0f;
    public float tiltY = 0f;
    public float tiltZ = 0f;
    public float[] orientation = {-1, -1, -1};

    /**
     * The force threshold is in accelerometer units (m/s²) and the intervals are in milliseconds.
     * tiltDifferenceThreshold is compared with |x| - |y|.
     */
    private int shakeForceThreshold = 25;
    public int shakeIntervalMs = 500;
    private int tiltIntervalMs = 200;
    private int tiltDifferenceThreshold = 2;
    private int headingIntervalMs = 200;

    public int sensitivity = 2;

    private boolean listening = false;

    public static synchronized ShakeTiltSensor getInstance() {
        if (instance == null)
            instance = new ShakeTiltSensor();

        return instance;
    }

    public synchronized void setShakeThresholds(int forceThreshold, int timeInterval) {
        shakeForceThreshold = forceThreshold;
        shakeIntervalMs = timeInterval;
    }

    public synchronized void setTiltIntervalMs(int tiltIntervalMs) {
        this.tiltIntervalMs = tiltIntervalMs;
    }

    /**
     * Without an accelerometer nothing is registered and the callback is not set. listening
     * reflects only whether the accelerometer registration succeeded, while the magnetometer is
     * optional.
     */
    public void startListening(Context context, MRAIDExtensionCallback callback) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (sensors.size() > 0) {
            Sensor sensor = sensors.get(0);
            listening = sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);

            List<Sensor> sensors2 = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
            if (sensors2.size() > 0) {
                Logger.d("Magnetic sensors found");
                sensorManager.registerListener(sensorListener, sensors2.get(0), SensorManager.SENSOR_DELAY_GAME);
            } else {
                Logger.d("Magnetic sensors not found");
            }

            this.callback = callback;
        }

    }

    public boolean isListening() {
        return listening;
    }

    /**
     * Also fills the magnetometer cache as a side effect.
     */
    public boolean hasAccelerometer(Context context) {
        if (hasAccelerometer == null)
            if (context != null) {
                sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                hasAccelerometer = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0;
            } else
                hasAccelerometer = false;

        hasMagnetometer(context);

        return hasAccelerometer;
    }

    public boolean hasMagnetometer(Context context) {
        if (hasMagnetometer == null)
            if (context != null) {
                sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                hasMagnetometer = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).size() > 0;
            } else
                hasMagnetometer = false;

        return hasMagnetometer;
    }

    /**
     * The listener's saved readings and timestamps are not reset, so the first event after a
     * restart is compared against readings from before the stop.
     */
    public void stopListening() {
        listening = false;
        try {
            if (sensorManager != null && sensorListener != null) {
                sensorManager.unregisterListener(sensorListener);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e.getMessage(), e);
        }
    }

    public void setHeadingIntervalMs(int headingIntervalMs) {
        this.headingIntervalMs = headingIntervalMs;
    }

    public SensorEventListener sensorListener = new SensorEventListener() {

        private float[] geomagneticValues = null;
        private float[] gravityValues = null;

        boolean hasMagnetometerReading = false;
        boolean hasAccelerometerReading = false;

        private long lastEventTimestamp = 0;
        private long timeDelta = 0;
        private long firstEventTimestamp = 0;
        private long lastShakeTimestamp = 0;
        private long lastTiltTimestamp = 0;
        private long lastHeadingTimestamp = 0;

        private float previousTiltX = 0f;
        private float previousTiltY = 0f;
        private float previousTiltZ = 0f;

        private float shakeForce = 0f;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {

            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    hasAccelerometerReading = true;
                    // Values are cloned because Android may reuse the SensorEvent object and its
                    // array for later events.
                    gravityValues = event.values.clone();
                    break;

                case Sensor.TYPE_MAGNETIC_FIELD:
                    hasMagnetometerReading = true;
                    geomagneticValues = event.values.clone();
                    break;

                default:
                    break;
            }

            // event.timestamp is in nanoseconds, so every "/ 1000000" below converts a difference
            // to whole milliseconds.
            lastEventTimestamp = event.timestamp;
            // Shake and tilt are driven by accelerometer values; heading needs both sensors.
            if (hasAccelerometerReading) {

                tiltX = gravityValues[0];
                tiltY = gravityValues[1];
                tiltZ = gravityValues[2];

                // The first accelerometer event only seeds the timestamps and previous tilt, so no
                // event can fire on it.
                if (firstEventTimestamp == 0) {
                    firstEventTimestamp = lastEventTimestamp;
                    lastShakeTimestamp = lastEventTimestamp;
                    lastTiltTimestamp = lastEventTimestamp;
                    lastHeadingTimestamp = lastEventTimestamp;

                    previousTiltX = tiltX;
                    previousTiltY = tiltY;
                    previousTiltZ = tiltZ;
                } else {
                    timeDelta = lastEventTimestamp - firstEventTimestamp;
                    // Integer division means a gap of 100.9 ms counts as 100 and is skipped, so at
                    // least 101 ms are needed. firstEventTimestamp is reset at the end of each
                    // evaluation, which makes this a rolling window.
                    if (timeDelta / 1000000 > 100) {

                        // Force is the change in the sum of the axes. Previous (0, 0, 9.8) and
                        // current (20, 10, 9.8) give |39.8 - 9.8| = 30, which exceeds 25. Opposite
                        // changes on two axes cancel out, so +15 on x and -15 on y give 0.
                        shakeForce = Math.abs(tiltX + tiltY + tiltZ - previousTiltX - previousTiltY - previousTiltZ);
                        if (Float.compare(shakeForce, shakeForceThreshold) > 0) {
                            Logger.d("shake force " + shakeForce);
                            if ((lastEventTimestamp - lastShakeTimestamp) / 1000000 >= shakeIntervalMs) {
                                Logger.d("shake interval " + (lastEventTimestamp - lastShakeTimestamp) / 1000000);
                                callback.onShake(shakeForce);
                            }
                            // Every strong sample moves the timestamp, even when no callback
                            // fired, so onShake needs a gap of at least shakeIntervalMs since the
                            // previous strong sample.
                            lastShakeTimestamp = lastEventTimestamp;
                        }

                        previousTiltX = tiltX;
                        previousTiltY = tiltY;
                        previousTiltZ = tiltZ;
                        firstEventTimestamp = lastEventTimestamp;
                        // The dominant axis by magnitude decides the direction. x = -6 and y = 1
                        // give a difference of 5, which exceeds 2, and negative x reports "RIGHT".
                        // The timestamp update below also happens on suppressed tilts, as with
                        // shake.
                        float curentDifference = Math.abs(Math.abs(tiltX) - Math.abs(tiltY));
                        if (Float.compare(curentDifference, tiltDifferenceThreshold) > 0) {
                            if ((lastEventTimestamp - lastTiltTimestamp) / 1000000 >= tiltIntervalMs) {

                                if (Math.abs(tiltX) > Math.abs(tiltY)) {
                                    if (tiltX < 0)
                                        callback.tilt("RIGHT", tiltX, tiltY, tiltZ);
                                    else if (tiltX > 0)
                                        callback.tilt("LEFT", tiltX, tiltY, tiltZ);
                                } else {
                                    if (tiltY < 0)
                                        callback.tilt("TOP", tiltX, tiltY, tiltZ);
                                    else if (tiltY > 0)
                                        callback.tilt("BOTTOM", tiltX, tiltY, tiltZ);
                                }
                            }

                            lastTiltTimestamp = lastEventTimestamp;
                        }

                        // The accelerometer flag is already true here, so the heading waits on a
                        // magnetometer reading. Clearing both flags makes the next heading require
                        // fresh readings from both sensors.
                        if (hasAccelerometerReading && hasMagnetometerReading) {
                            if ((lastEventTimestamp - lastHeadingTimestamp) / 1000000 >= headingIntervalMs) {

                                hasMagnetometerReading = false;
                                hasAccelerometerReading = false;
                                float R[] = new float[9];
                                // getRotationMatrix returns false when the readings cannot give a
                                // matrix, for example in free fall. In that case no heading is
                                // sent, but the interval timestamp still advances. orientation[0]
                                // is the azimuth in radians.
                                if (SensorManager.getRotationMatrix(R, new float[9], gravityValues, geomagneticValues)) {
                                    orientation = new float[3];
                                    SensorManager.getOrientation(R, orientation);

                                    callback.onHeadingChange(orientation[0]);

                                    Logger.d("heading" + orientation[0]);
                                }

                                lastHeadingTimestamp = lastEventTimestamp;
                            }
                        }

                    }
                }
            }
        }
    };
}
