/*
 * Runs when the scheduled pending intent fires, or on a stop request, and drives the alarm output
 * while holding a partial wake lock. onCreate makes the wake lock once per service instance, and
 * onStartCommand acquires it for each intent. Depending on the action, it either stops the current
 * alarm, or unpacks the deadline from the alarmTime extra, starts the alarm and saves a fresh
 * persisted state. Every other outcome releases the lock and stops the service. After a successful
 * start, the lock is passed on to the alarm controller. onDestroy stops any alarm still held.
 */
package org.callemex.ovo.timing;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import org.callemex.common.helpers.AlarmSignatureHelper;
import org.callemex.ovo.alarm.AlarmController;
import org.callemex.ovo.alarm.AlarmOutput;
import org.callemex.ovo.model.Deadline;
import org.callemex.ovo.model.PersistedState;
import org.callemex.ovo.model.StateStore;

/**
 * A service that starts the alarm in the background when the scheduled time has come, and stops it
 * on request.
 *
 */
public final class BackgroundAlarmService extends Service {

    private PowerManager.WakeLock wakeLock;
    private AlarmOutput alarm;

    @Override
    public final IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }

    @Override
    public final void onCreate() {
        Log.v(BackgroundAlarmService.class.getSimpleName(), "Service created");
        // A partial wake lock keeps the CPU running with the screen off. Wake locks count
        // references by default, so each acquire below needs its own release.
        wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, "Ovo"
        );
    }

    @Override
    public final void onDestroy() {
        Log.v(BackgroundAlarmService.class.getSimpleName(), "Service destroyed");
        if (null != alarm) {
            alarm.stop(false, false);
            alarm = null;
        }
    }

    @Override
    public final int onStartCommand(final Intent intent, int flags, int startId) {
        Log.v(
                BackgroundAlarmService.class.getSimpleName(),
                "Service received intent with action " + intent.getAction()
        );

        wakeLock.acquire();

        if ("org.callemex.ovo.action.STOP_ALARM".equals(intent.getAction())) {
            // Stop the alarm
            if (null != alarm) {
                alarm.stop(true, false);
                alarm = null;
            }
            // Releasing a lock that is not held throws, so the check guards the release.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            stopSelf();
        } else {
            SharedPreferences preferences = AlarmSignatureHelper.getPreferencesMultiProcess(this, MODE_MULTI_PROCESS);
            // Zero is both the default and the marker for a missing extra, so a deadline whose
            // bits are zero is treated as absent.
            long alarmTime = intent.getLongExtra("alarmTime", 0L);

            if (0L == alarmTime) {
                Log.e(
                        BackgroundAlarmService.class.getSimpleName(),
                        "Alarm time extra was not set");
                wakeLock.release();
                stopSelf();
            } else {
                Deadline deadline = Deadline.fromBits(alarmTime);
                if ("org.callemex.ovo.action.ALARM".equals(intent.getAction())) {
                    // Extended deadlines pass 15000 and others 5000; the foreground
                    // CountdownWorker makes the same choice with 12000 and 4000.
                    alarm = AlarmController.startAlarmAt(
                            deadline.extended ? 15000 : 5000,
                            preferences, true, deadline.expiry, this, wakeLock, true
                    );

                    // The alarm is already sounding, so a new persisted state replaces the stored
                    // one and is written out.
                    StateStore store = new StateStore(this);
                    store.state = new PersistedState(0, false, (byte) 1);
                    store.save();
                } else {
                    Log.w(
                            BackgroundAlarmService.class.getSimpleName(),
                            "Unhandlable intent with action " + intent.getAction()
                    );
                    wakeLock.release();
                    stopSelf();
                }
            }
        }

        // With START_NOT_STICKY, a killed service is not restarted without a new intent, so
        // onStartCommand is never handed a null intent to read.
        return START_NOT_STICKY;
    }

}
