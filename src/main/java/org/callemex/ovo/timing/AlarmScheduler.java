/*
 * Keeps a timer deadline in the shared state store and hands it to the system alarm manager, which
 * starts the background alarm service when elapsed real time reaches the deadline. The deadline
 * travels to the service packed into an extra. start records the deadline, schedules the pending
 * service intent and saves the store. stop takes the deadline back out of the store, cancels the
 * pending intent and stops a service that may already be running. isRunning answers from the store
 * alone.
 */
package org.callemex.ovo.timing;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import org.callemex.ovo.TimerActivity;
import org.callemex.ovo.model.Deadline;
import org.callemex.ovo.model.StateStore;

/**
 * Schedules the background alarm service through the alarm manager, for timing while the
 * application isn't running.
 *
 */
public final class AlarmScheduler implements TimerStrategy {

    private final AlarmManager alarmManager;
    private final Intent intent;
    private final TimerActivity activity;
    private final StateStore stateStore;

    /**
     * @param alarmManager The alarm manager that starts the background alarm service.
     */
    public AlarmScheduler(
            TimerActivity activity, AlarmManager alarmManager, StateStore stateStore
    ) {
        this.alarmManager = alarmManager;
        // The action set here is what the service checks before it starts the alarm. This base
        // intent carries no extras, and start copies it before adding one.
        this.intent = new Intent(
                this.activity = activity, BackgroundAlarmService.class
        ).setAction("org.callemex.ovo.action.ALARM");
        this.stateStore = stateStore;
    }

    @Override
    public final Deadline stop() {
        Deadline time;
        if (null == stateStore.timer) {
            Log.e(
                    AlarmScheduler.class.getSimpleName(),
                    "Background timer alarm time was not set"
            );
            // With no stored deadline, stop still returns a non-null deadline and still cancels
            // the alarm and the service below.
            time = new Deadline(0L, false);
        } else {
            time = stateStore.timer;
            stateStore.timer = null;
        }

        // Pending intents match on action and component but not on extras, so this one matches the
        // intent scheduled by start even without the alarmTime extra.
        alarmManager.cancel(PendingIntent.getService(
                activity, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        ));
        // The alarm may be running in the background, so we have to stop it regardless
        activity.stopService(new Intent(activity, BackgroundAlarmService.class));
        return time;
    }

    @Override
    public final void start(Deadline time) {
        // Stored before scheduling so that isRunning reports true at once; save at the end
        // persists it.
        stateStore.timer = time;
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same pending intent with the new
        // extra. Setting an alarm for an existing pending intent replaces the earlier alarm, so a
        // second start reschedules rather than adding a second alarm.
        PendingIntent intent = PendingIntent.getService(
                activity, 0,
                new Intent(this.intent).putExtra("alarmTime", time.toBits()),
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        // From KitKat on, set may deliver late, so setExact keeps the trigger at expiry.
        // ELAPSED_REALTIME_WAKEUP measures expiry against SystemClock.elapsedRealtime and wakes
        // the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP, time.expiry, intent
            );
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, time.expiry, intent);
        }
        Log.v(
                AlarmScheduler.class.getSimpleName(),
                new StringBuilder(64)
                        .append(BackgroundAlarmService.class.getSimpleName())
                        .append(" scheduled to start at ").append(time.expiry)
                        .toString()
        );
        stateStore.save();
    }

    @Override
    public final boolean isRunning() {
        return stateStore.timer != null;
    }

    @Override
    public final void cancel() {
        // Unlike stop, this leaves the scheduled alarm and the stored deadline in place and only
        // stops a service that is already running.
        activity.stopService(new Intent(activity, BackgroundAlarmService.class));
    }

}
