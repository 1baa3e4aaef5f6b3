/*
 * Adds a proximity-sensor gesture to another alarm. Start forwards to the next alarm and then
 * registers for proximity events, and stop unregisters. onSensorChanged steps a small state
 * machine over far and near readings. When the pattern completes within its time limits, it calls
 * applyChange(true, false) on the shared AlarmStateHolder once.
 */
package org.callemex.ovo.alarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import org.callemex.common.helpers.AlarmStateHolder;

public final class ProximityAlarm implements SensorEventListener, AlarmOutput {
    private boolean listening;
    private float threshold;
    /**
     * Progress through the gesture. It becomes Integer.MAX_VALUE after completion, so no case
     * matches again.
     */
    private int stage;
    private long lastTimestamp;

    private final AlarmOutput next;
    private final AlarmStateHolder controlBlock;
    private SensorManager sensorManager;

    public ProximityAlarm(final AlarmOutput next, final AlarmStateHolder controlBlock, final SensorManager sensorManager) {
        this.next = next;
        this.controlBlock = controlBlock;
        this.sensorManager = sensorManager;
    }

    @Override
    public final int currentState() {
        return next.currentState();
    }

    @Override
    public final void start(SharedPreferences querySettings, Context packageContext) {
        next.start(querySettings, packageContext);
        synchronized (this) {
            if (!listening) {
                if (null != sensorManager) {
                    final Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

                    if (null == sensor) {
                        Log.v(ProximityAlarm.class.getSimpleName(), "No proximity sensor available");
                    } else {
                        listening = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
                        // Far means above threshold, which is 80% of the sensor's maximum range
                        // capped at 6.0: a range of 5 gives 4.0, and a range of 10 gives 6.0.
                        threshold = Math.min(sensor.getMaximumRange() * 0.8F, 6.0F);
                        Log.v(ProximityAlarm.class.getSimpleName(), "Sensor \"" + sensor.getName() + "\" in use");
                    }
                }
            }
        }
    }

    @Override
    public final void stop(boolean keepNotification, boolean keepResources) {
        next.stop(keepNotification, keepResources);
        synchronized (this) {
            if (listening) {
                sensorManager.unregisterListener(this);
                // Dropping the manager means a later start cannot register again.
                sensorManager = null;
                listening = false;
            }
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Stage 0 waits for far, 1 for near, 2 for far within the first limit, and 3 for near
        // within the second. A step that is too slow falls back one stage and restarts timing.
        // Timestamps differ in nanoseconds.
        switch (stage) {
            case 0:
                if (event.values[0] > threshold) {
                    ++stage;
                }
                break;
            case 1:
                if (event.values[0] < threshold) {
                    ++stage;
                    lastTimestamp = event.timestamp;
                }
                break;
            case 2:
                if (event.values[0] > threshold) {
                    if (event.timestamp - lastTimestamp <= 654311424L) {
                        ++stage;
                    } else {
                        stage = 1;
                    }

                    lastTimestamp = event.timestamp;
                }
                break;
            case 3:
                if (event.values[0] < threshold) {
                    if (event.timestamp - lastTimestamp <= 922746880L) {
                        stage = Integer.MAX_VALUE;
                        controlBlock.applyChange(true, false);
                    } else {
                        stage = 2;
                        lastTimestamp = event.timestamp;
                    }
                }
                break;
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
