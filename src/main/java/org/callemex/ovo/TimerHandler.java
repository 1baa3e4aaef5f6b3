/*
 * Dispatches the activity's delayed actions by message code: one code re-sends its wrapped
 * message, one finishes the activity, and one launches the recognizer.
 */
package org.callemex.ovo;

import android.os.Handler;
import android.os.Message;

final class TimerHandler extends Handler {
    private TimerActivity activity;

    TimerHandler(TimerActivity timerActivity) {
        this.activity = timerActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1344659465:
                // sends the wrapped message after the delay given in arg1
                sendMessageDelayed((Message) message.obj, message.arg1);
                break;

            case 633227194:
                activity.finish();
                break;

            case 1410859719:
                activity.launchRecognizer();
                break;
        }
    }
}
