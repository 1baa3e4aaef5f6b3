package org.callemex.ovo.timing;

import android.os.SystemClock;

import org.callemex.ovo.model.Deadline;

/**
 * A thread that counts down towards a deadline.
 *
 */
public abstract class CountdownThread extends Thread {

    /**
     * Whether the thread keeps counting down.
     */
    public volatile boolean running;
    /**
     * The deadline that is counted down to.
     */
    protected final Deadline time;

    public CountdownThread(final Deadline time) {
        this.time = time;
        running = true;

        setName(getClass().getSimpleName());
    }

    /**
     * Called once the deadline has passed.
     */
    protected abstract void onFinished();

    /**
     * Called on every step of the countdown.
     *
     * @param leftMilliseconds The number of milliseconds left.
     */
    protected abstract void onTick(int leftMilliseconds);

    @Override
    public final void run() {
        long leftMilliseconds;
        while (running) {
            leftMilliseconds = time.expiry - SystemClock.elapsedRealtime();
            // The difference is cut to int, so a deadline more than about 24 days away wraps and
            // may read as passed.
            if (((int) leftMilliseconds) < 0) {
                // Cleared before onFinished so isRunning already reports false while the alarm
                // starts.
                running = false;
                // Deadline passed
                onFinished();
                break;
            } else {
                onTick(((int) leftMilliseconds));
                // To be able to update just after the seconds change; never a sleep of 0, which
                // spins while the clock has not moved.
                SystemClock.sleep(((int) leftMilliseconds) % 1000 + 1);
            }
        }
    }

}
