/*
 * Carries the resolver's result to the handler's thread: once posted as a Runnable, it passes the
 * stored intent and parser to the callback when run.
 */
package org.callemex.ovo;

import android.content.Intent;

import org.callemex.ovo.volume.parser.DurationParser;

final class ResultPoster implements Runnable {
    private final ResultCallback callback;
    private final Intent intent;
    private final DurationParser result;

    public ResultPoster(final ResultCallback callback, final Intent intent, final DurationParser result) {
        this.callback = callback;
        this.intent = intent;
        this.result = result;
    }

    @Override
    public final void run() {
        callback.onLocaleResolved(intent, result);
    }
}
