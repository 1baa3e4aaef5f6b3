/*
 * Connects the countdown thread to a ThreadTimer. Each tick is posted to the handler as message 0,
 * with the milliseconds left in arg1. When the deadline passes, the worker starts the alarm on its
 * own thread, stores it in the owner under the owner's lock, and posts message 1.
 */
package org.callemex.ovo.timing;

import android.os.Handler;

import org.callemex.ovo.alarm.AlarmController;
import org.callemex.ovo.alarm.AlarmOutput;
import org.callemex.ovo.model.Deadline;

/**
 * Counts down while the activity is shown.
 *
 */
final class CountdownWorker extends CountdownThread {

    private final Handler handler;
    private ThreadTimer owner;

    public CountdownWorker(ThreadTimer owner, Deadline time, Handler handler) {
        super(time);
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    protected final void onFinished() {
        // Extended deadlines pass 12000 and others 4000, in contrast to 15000 and 5000 in the
        // background service.
        AlarmOutput alarm = AlarmController.startAlarmAt(
                time.extended ? 12000 : 4000,
                owner.preferences,
                false, time.expiry, owner.activity, owner.wakeLock, false
        );
        if (null != alarm) {
            // The lock is the one ThreadTimer.cancel holds while it reads and clears alarm from
            // another thread.
            synchronized (owner) {
                owner.alarm = alarm;
            }
        }

        handler.sendEmptyMessage(1);
    }

    @Override
    protected final void onTick(int leftMilliseconds) {
        handler.sendMessage(handler.obtainMessage(0, leftMilliseconds, Integer.MIN_VALUE));
    }

}
