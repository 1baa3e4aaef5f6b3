/*
 * Counts down on a CountdownWorker thread and exposes what the worker and TimerHandler need as
 * package fields. start creates a new worker and handler for each deadline. stop cancels any alarm
 * the worker started and ends the worker by clearing its running flag, which the loop checks once
 * per tick. The alarm field is written by the worker thread and read by cancel, both under this
 * object's lock.
 */
package org.callemex.ovo.timing;

import android.content.SharedPreferences;
import android.os.PowerManager;

import org.callemex.ovo.TimerActivity;
import org.callemex.ovo.model.Deadline;
import org.callemex.ovo.alarm.AlarmOutput;
import org.callemex.ovo.view.dial.ClockController;

/**
 * Counts down on a worker thread while the activity is shown, and starts the alarm when the
 * deadline has passed.
 *
 */
public final class ThreadTimer implements TimerStrategy {

    final ClockController dial;
    final SharedPreferences preferences;
    final TimerActivity activity;
    final PowerManager.WakeLock wakeLock;
    private CountdownThread worker;
    private Deadline time;
    /**
     * Set by CountdownWorker.onFinished on the worker thread; read and write it only while
     * synchronised on this object.
     */
    AlarmOutput alarm;

    public ThreadTimer(
            ClockController dial, SharedPreferences preferences, TimerActivity activity,
            PowerManager.WakeLock wakeLock
    ) {
        this.dial = dial;
        this.preferences = preferences;
        this.activity = activity;
        this.wakeLock = wakeLock;
    }

    @Override
    public final Deadline stop() {
        cancel();

        if (null != worker) {
            // The thread is not interrupted; it exits after its current sleep of 1 to 1000
            // milliseconds, so it may still post a message after stop returns.
            worker.running = false;
            worker = null;
        }
        return time;
    }

    @Override
    public final void start(final Deadline time) {
        this.time = time;
        // Handler's no-argument constructor binds to the calling thread's Looper, so start must
        // run on a looper thread such as the main thread for the dial updates to land there.
        CountdownThread worker = this.worker = new CountdownWorker(
                this, time, new TimerHandler(this)
        );
        worker.start();
    }

    @Override
    public final boolean isRunning() {
        // False before any start, and also once the deadline has passed, because the worker clears
        // running itself.
        return null != worker && worker.running;
    }

    @Override
    public final void cancel() {
        synchronized (this) {
            // If no deadline was ever started, there is no alarm to stop.
            if (null != time) {
                if (null != alarm) {
                    alarm.stop(true, false);
                    alarm = null;
                }
            }
        }
    }

}
