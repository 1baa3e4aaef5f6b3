/*
 * Counts down one deadline on a CountdownThread and hands each tick to the extension while the
 * screen is on. When the screen is off, it stops itself and clears the extension's ticker
 * reference so the next update starts a fresh one.
 */
package org.callemex.ovo.dashclock;

import android.os.PowerManager;

import org.callemex.ovo.model.Deadline;
import org.callemex.ovo.timing.CountdownThread;

final class ScreenAwareTicker extends CountdownThread {
    private final PowerManager powerManager;
    private Extension extension;

    public ScreenAwareTicker(final Extension extension,
                             final Deadline time,
                             final PowerManager powerManager) {
        super(time);
        this.extension = extension;
        this.powerManager = powerManager;
    }

    @Override
    protected final void onFinished() {
        extension.showIdle();
    }

    @Override
    protected final void onTick(final int millis) {
        if (!powerManager.isScreenOn()) {
            running = false;
            extension.ticker = null;
            return;
        }
        extension.updateRemaining(millis);
    }

    /**
     * True when this ticker counts the given deadline, by equals on the inherited time.
     */
    public final boolean matches(final Deadline time) {
        return this.time.equals(time);
    }
}
