/*
 * Builds the single current alarm as a chain of AlarmOutput wrappers chosen from preferences,
 * screen state and the wake lock, then runs it on an AlarmThread. The class lock guards the static
 * current alarm in both start and stop. When sound and vibration are both off and no notification
 * is requested, no alarm is made and the wake lock is released.
 */
package org.callemex.ovo.alarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.SystemClock;

import org.callemex.common.helpers.AlarmStateHolder;
import org.callemex.common.helpers.TimerStateComposite;
import org.callemex.common.helpers.WakeLockTimerState;

public final class AlarmController {
    /**
     * The most recently started chain, read and replaced only under the class lock.
     */
    private static AlarmOutput current;

    public static final AlarmOutput startAlarm(final int duration, final SharedPreferences querySettings, final Context packageContext, final WakeLock dimLock, final boolean backgroundProcess) {
        return startAlarmAt(2000, querySettings, false, 0, packageContext, null, false);
    }

    public static final AlarmOutput startAlarmAt(final int duration, final SharedPreferences querySettings, final boolean scheduledNotification, final long scheduledAt, final Context packageContext, final WakeLock dimLock, final boolean backgroundProcess) {
        final AlarmStateHolder timerState;
        AlarmOutput alarm;

        synchronized (AlarmController.class) {
            if (null != current) {
                // If the current alarm reports state 0, a new start is refused and the wake lock
                // released. State 1 stops the old alarm first. Any other state lets the new alarm
                // replace it.
                switch (current.currentState()) {
                    case 0:
                        if (null != dimLock) {
                            if (dimLock.isHeld()) {
                                dimLock.release();
                            }
                        }

                        // noinspection ReturnInsideSynchronizedBlock
                        return null;
                    case 1:
                        current.stop(false, false);
                        break;
                    default:
                }
            }

            // Both preferences default to true when unset.
            final boolean vibrate = querySettings.getBoolean("vibrate", true);

            if (querySettings.getBoolean("play_sound", true)) {
                final SoundAlarm soundAlarm;

                // From Froyo on, sound alarms also register a media-button receiver, using the
                // background-process receiver class when asked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    soundAlarm = new MediaButtonAlarm((AudioManager) packageContext.getSystemService(Context.AUDIO_SERVICE), backgroundProcess);
                } else {
                    soundAlarm = new SoundAlarm();
                }

                if (vibrate) {
                    alarm = new TimerStateComposite(soundAlarm);
                } else {
                    alarm = soundAlarm;
                }
            } else {
                if (vibrate) {
                    alarm = new VibrateAlarm();
                } else {
                    alarm = null;
                }
            }

            // Converts the elapsed-realtime moment scheduledAt to wall-clock time: wall 1000000,
            // elapsed 5000 and scheduledAt 8000 give 1003000.
            if (scheduledNotification) {
                alarm = new NotificationAlarm(
                        System.currentTimeMillis() + scheduledAt - SystemClock.elapsedRealtime(),
                        alarm
                );
            }

            if (null != alarm) {
                timerState = new AlarmStateHolder();
                ScreenStateReceiver screenReceiver = new ScreenStateReceiver(alarm, timerState, packageContext);

                // With the screen off, the proximity wrapper is added, so a sensor gesture can
                // call applyChange on the shared holder.
                if (!((PowerManager) packageContext.getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
                    alarm = new ProximityAlarm(screenReceiver, timerState, (SensorManager) packageContext.getSystemService(Context.SENSOR_SERVICE));
                } else {
                    alarm = screenReceiver;
                }

                if (null != dimLock) {
                    alarm = new WakeLockTimerState(alarm, dimLock);
                }
            } else {
                timerState = null;
            }

            current = alarm;
        }

        // The thread acquires the wake lock, starts the chain, and stops it after duration ms,
        // outside the class lock.
        if (null != alarm) {
            // The duration is the thread's run time in milliseconds.
            new AlarmThread(AlarmController.class.getSimpleName(), dimLock, timerState, alarm, querySettings, packageContext, duration).start();
        } else {
            if (null != dimLock) {
                if (dimLock.isHeld()) {
                    dimLock.release();
                }
            }
        }

        return alarm;
    }

    public static final void stopAlarm(boolean keepNotification, boolean keepResources) {
        synchronized (AlarmController.class) {
            // Alarms in state 2 are left alone. Others stop with the notification kept and
            // resources not kept.
            if (null != current && 2 != current.currentState()) {
                current.stop(true, false);
            }
        }
    }
}
