/*
 * Takes its wake lock from the caller and only ever releases it, never acquires it. The release
 * happens after the wrapped output's stop returns.
 */
package org.callemex.common.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;

import org.callemex.ovo.alarm.AlarmOutput;

/**
 * Passes calls on to another alarm output and releases the wake lock once it
 * has been stopped.
 */
public class WakeLockTimerState implements AlarmOutput {
    private final AlarmOutput state;
    private final PowerManager.WakeLock wakeLock;

    public WakeLockTimerState(AlarmOutput state, PowerManager.WakeLock wakeLock) {
        this.state = state;
        this.wakeLock = wakeLock;
    }

    @Override
    public int currentState() {
        return state.currentState();
    }

    @Override
    public void start(SharedPreferences preferences, Context context) {
        state.start(preferences, context);
    }

    @Override
    public void stop(boolean withinUi, boolean force) {
        state.stop(withinUi, force);
        // The lock makes the isHeld check and the release one step, so two stops cannot both
        // release the wake lock.
        synchronized (this) {
            if (wakeLock.isHeld()) wakeLock.release();
        }
    }
}
