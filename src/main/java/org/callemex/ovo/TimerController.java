/*
 * Applies user actions to the activity's timer, its view, and the held widget state in
 * activity.stateStore.state. A null state means the countdown runs in activity.timer. A non-null
 * state holds the remaining time with bit flags, and when clearFlags leaves no flag set, that time
 * becomes a new running Deadline and the state is dropped. Deadlines longer than 600000 ms are
 * marked extended. All state lives in the activity, and the controller only reads and writes its
 * fields.
 */
package org.callemex.ovo;

import android.os.SystemClock;

import org.callemex.ovo.model.Deadline;

public final class TimerController {
    private TimerActivity activity;

    public TimerController(TimerActivity activity) {
        this.activity = activity;
    }

    private void restartCountdown() {
        activity.timer.start(new Deadline(SystemClock.elapsedRealtime() + activity.freshTime, activity.freshTime > 600000));
        activity.stateStore.state = null;
        activity.timerView.hideReplay(true);
        activity.timerView.hidePausedIcon(true);
        activity.timerView.removeOverlay();
    }

    public final void toggle() {
        // With no held state, the timer pauses through applyStateWithFlag with flag 2. With flag 1
        // it restarts from freshTime. Otherwise flags 2 and 4 are cleared: for example, flags 2
        // alone become 0, so the countdown resumes.
        if (activity.stateStore.state == null) {
            activity.timerView.showPausedIcon();
            activity.applyStateWithFlag((byte) 2);
        } else if (activity.stateStore.state.hasFlags(1)) {
            restartCountdown();
        } else {
            if (activity.stateStore.state.clearFlags(6)) {
                activity.timer.start(new Deadline(activity.stateStore.state));
                activity.stateStore.state = null;
            }

            activity.timerView.removeOverlay();
            activity.timerView.hidePausedIcon(true);
        }
    }

    public final void moveDial(double angleInDegrees, double deltaAngle, boolean dropped) {
        activity.timerView.showStatus((float) angleInDegrees, (float) deltaAngle, dropped);
    }

    public final void showMuteStatus(boolean ringerSilently) {
        activity.timerView.showMessage(activity.getResources().getString(
                ringerSilently ? R.string.muted : R.string.low_volume
        ));
    }

    public final void stopAlarm() {
        activity.timer.cancel();
    }

    /**
     * The state must be non-null here. clearFlags(13) clears bits 1, 4 and 8, so flags of 8 alone
     * start the countdown at once, while any other leftover flag only stores and shows the delay.
     */
    public final void startCountdown(int delay) {
        if (activity.stateStore.state.clearFlags(13)) {
            activity.stateStore.state = null;
            activity.timer.start(new Deadline(
                    SystemClock.elapsedRealtime() + delay, delay > 600000
            ));
        } else {
            activity.stateStore.state.remaining = delay;
            activity.timerView.showTime(false, delay);
        }

        activity.timerView.clearEntry();
        activity.setFreshTime(delay);
    }

    public final void showEntry(int time, byte entryMode, byte pendingDigit) {
        activity.timerView.showEntry(time, entryMode, pendingDigit);
    }

    public final void setDuration(int duration) {
        if (activity.stateStore.state == null) {
            activity.timer.stop();
        } else {
            activity.stateStore.state = null;
        }

        activity.timer.start(new Deadline(SystemClock.elapsedRealtime() + duration, duration > 600000));
        activity.setFreshTime(duration);
        activity.timerView.hidePausedIcon(true);
        activity.timerView.hideReplay(false);
        activity.timerView.removeOverlay();
    }

    public final void cancelFinish() {
        // Removes a pending message with the code that TimerHandler answers by finishing the
        // activity, so the activity stays open.
        activity.handler.removeMessages(633227194);
    }

    public final void clearPause() {
        if (activity.stateStore.state != null && activity.stateStore.state.hasFlags(2)) {
            if (activity.stateStore.state.clearFlags(2)) {
                activity.timer.start(new Deadline(activity.stateStore.state));
                activity.stateStore.state = null;
            }
            activity.timerView.hidePausedIcon(true);
        }
    }

    public final void reset() {
        if (activity.timer.isRunning()) {
            activity.timer.stop();
        }
        restartCountdown();
    }

    public final void pause() {
        activity.timerView.clearEntry();
        // If flag 8 was the last flag, the countdown resumes from the held time. If flag 1
        // remains, zero is shown and a replay of freshTime is scheduled. Otherwise the held time
        // is just shown.
        if (activity.stateStore.state.clearFlags(8)) {
            activity.timer.start(new Deadline(SystemClock.elapsedRealtime() + activity.stateStore.state.remaining, activity.stateStore.state.extended));
            activity.stateStore.state = null;
        } else if (activity.stateStore.state.hasFlags(1)) {
            activity.timerView.scheduleReplay(activity.freshTime);
            activity.timerView.showTime(false, 0);
        } else {
            activity.timerView.showTime(false, activity.stateStore.state.remaining);
        }
    }

    public final void zeroTimer() {
        // Flags of 8 become 9 after adding 1, then 1 after clearing 12. updateButtons treats that
        // exact value as status visible.
        activity.stateStore.state.remaining = 0;
        activity.timerView.showTime(false, 0);
        activity.timerView.clearEntry();
        activity.timerView.scheduleReplay(activity.freshTime);
        activity.stateStore.state.addFlags(1);
        activity.stateStore.state.clearFlags(12);
    }

    public final void showUnrecognized() {
        activity.timerView.showUnrecognized();
    }

    /**
     * Sets flag 8, creating the held state through applyStateWithFlag when none exists. The final
     * read needs that state to be non-null.
     */
    public final int getRemaining() {
        if (activity.stateStore.state == null) {
            activity.applyStateWithFlag((byte) 8);
        } else {
            activity.stateStore.state.addFlags(8);
        }

        activity.timerView.hideReplay(false);
        activity.timerView.removeOverlay();
        return activity.stateStore.state.remaining;
    }

    public final void updateButtons() {
        activity.timerView.setStatusVisible(activity.stateStore.state == null || activity.stateStore.state.hasOnlyFlag(1));
    }

    public final void clearMessage() {
        activity.timerView.clearMessage();
    }

    public final void vibrate() {
        activity.timerView.vibrate(1);
    }

    public final void launchRecognizer() {
        activity.launchRecognizer();
    }
}
