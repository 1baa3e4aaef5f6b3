package org.callemex.ovo.timing;

import android.os.Handler;
import android.os.Message;

/**
 * Passes the countdown of the worker thread on to the dial and the activity of the
 * {@link ThreadTimer}.
 *
 */
public final class TimerHandler extends Handler {

    private ThreadTimer owner;

    protected TimerHandler(ThreadTimer owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            // Update the interface
            case     0: owner.dial.showTime(true, msg.arg1); break;
            // The timer finished
            case     1: owner.dial.showTime(false  , 0     );
                        owner.activity.markFinished(); break;
            default: break;
        }
    }

}
