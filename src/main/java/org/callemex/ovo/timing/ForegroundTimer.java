package org.callemex.ovo.timing;

import org.callemex.ovo.model.Deadline;

/**
 * Keeps the deadline without counting down itself, and leaves cancelling to the alarm scheduler.
 *
 */
public final class ForegroundTimer implements TimerStrategy {

    private final AlarmScheduler scheduler;
    private Deadline time;

    public ForegroundTimer(AlarmScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public final Deadline stop() {
        // Returns the deadline but keeps it, so isRunning stays true after stop.
        return time;
    }

    @Override
    public final void start(final Deadline time) {
        this.time = time;
    }

    @Override
    public final boolean isRunning() {
        return time != null;
    }

    @Override
    public final void cancel() {
        // Any alarm is stopped through the scheduler's service, as this class owns none.
        scheduler.cancel();
    }

}
