package org.callemex.ovo.timing;

import org.callemex.ovo.model.Deadline;

/**
 * A way of timing towards a deadline.
 *
 */
public interface TimerStrategy {
    /**
     * Stops the alarm that was started by this timing.
     */
    void cancel();

    /**
     * Returns whether the timing is running.
     */
    boolean isRunning();

    /**
     * Stops the timing and returns its deadline.
     */
    Deadline stop();

    /**
     * Starts timing towards the given deadline.
     */
    void start(Deadline deadline);
}
