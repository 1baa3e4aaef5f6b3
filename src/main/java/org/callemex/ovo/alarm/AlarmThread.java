/*
 * Runs one alarm chain on its own thread. It acquires the wake lock unless already held, stores
 * the alarm in the shared holder, starts it, sleeps, and then stops it.
 */
package org.callemex.ovo.alarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager.WakeLock;
import android.os.SystemClock;

import org.callemex.common.helpers.AlarmStateHolder;

/**
 * Start the alarm, holding the optional wake lock, and issue a stop
 * command to the alarm when the timeout elapses.
 */
final class AlarmThread extends Thread {
    private final WakeLock wakeLock;
    private final AlarmStateHolder controlBlock;
    private final AlarmOutput alarm;

    private final SharedPreferences preferences;
    private final Context context;
    private final int duration;

    AlarmThread(String name, WakeLock wakeLock, AlarmStateHolder controlBlock, AlarmOutput alarm, SharedPreferences preferences, Context context, int duration) {
        super(name);
        this.wakeLock = wakeLock;
        this.controlBlock = controlBlock;
        this.alarm = alarm;
        this.preferences = preferences;
        this.context = context;
        this.duration = duration;
    }

    @Override
    public final void run() {
        if (null != wakeLock) {
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        }

        controlBlock.state = alarm;
        alarm.start(preferences, context);
        // indefinite_alarm replaces the requested duration with a 60000 ms sleep. The later stop
        // passes true for both keep flags, so a NotificationAlarm in the chain keeps its
        // notification.
        SystemClock.sleep(preferences.getBoolean("indefinite_alarm", false) ? 60000 : duration);
        alarm.stop(true, true);
    }
}
