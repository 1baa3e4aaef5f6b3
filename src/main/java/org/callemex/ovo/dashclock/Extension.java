/*
 * Publishes a countdown of the stored timer to DashClock. Each update reloads the state store,
 * drops a timer that is not within the hour, and then either shows the remaining time and starts a
 * ScreenAwareTicker or hides the extension. The observer made in onInitialize gets this extension
 * as its listener, and onStateChanged reruns the same update. The ticker thread calls back into
 * updateRemaining and showIdle, so both publish under a lock on the one shared ExtensionData.
 * onCreate must build data and stateStore before onInitialize and onUpdateData use them.
 */
package org.callemex.ovo.dashclock;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;

import org.callemex.common.helpers.AlarmSignatureHelper;
import org.callemex.ovo.R;
import org.callemex.ovo.TimerActivity;
import org.callemex.ovo.model.StateFileObserver;
import org.callemex.ovo.model.StateListener;
import org.callemex.ovo.model.StateStore;
import org.callemex.ovo.template.TimeLabelTemplate;

/**
 * The main DashClock extension class.
 */
public final class Extension extends DashClockExtension implements StateListener {
    private ExtensionData data;
    private StateStore stateStore;
    private StateFileObserver observer;
    /**
     * Package-private so the ticker can clear it itself when the screen turns off, letting the
     * next update start a new one.
     */
    ScreenAwareTicker ticker;

    private String appName;
    private TimeLabelTemplate remainingLabel;

    @Override
    public final void onCreate() {
        appName = getResources().getString(R.string.application_name);
        stateStore = new StateStore(this);
        // Built once here; each remaining-time label is filled from it.
        remainingLabel = new TimeLabelTemplate(getResources()
                                               .getString(R.string.time_remaining));

        // The one ExtensionData reused for every publish; later steps only change its status, body
        // and visibility.
        data = new ExtensionData()
                .icon(R.drawable.dashclock_icon)
                .clickIntent(new Intent(Intent.ACTION_MAIN, null, this, TimerActivity.class)
                   .addCategory(Intent.CATEGORY_LAUNCHER))
                .expandedTitle(appName);
        super.onCreate();
    }

    @Override
    protected final void onInitialize(final boolean isReconnect) {
        // Asks DashClock to update when the screen comes on, which restarts the countdown that the
        // ticker stops on screen-off.
        setUpdateWhenScreenOn(true);
        observer = stateStore.createObserver(this);
        observer.startWatching();
    }

    @Override
    public final void onDestroy() {
        if (null != observer) observer.stopWatching();
        if (null != ticker) ticker.running = false;
        super.onDestroy();
    }

    @Override
    protected final synchronized void onUpdateData(final int reason) {
        stateStore.load();
        // A timer not within the hour counts as no timer, so the extension shows idle.
        if (stateStore.timer != null && !stateStore.timer.isWithinHour()) {
            stateStore.timer = null;
        }
        // A ticker already counting this same deadline is kept, so repeated updates don't restart
        // it; any other ticker is stopped by clearing running.
        if (ticker != null) {
            if (ticker.matches(stateStore.timer))
                return;
            ticker.running = false;
            ticker = null;
        }
        // Milliseconds left on the elapsed-realtime clock, e.g. expiry 90000 with now 30000 gives
        // 60000; zero or less shows idle.
        final int diff = (stateStore.timer == null) ? 0
                         : ((int) (stateStore.timer.expiry -
                                   SystemClock.elapsedRealtime()));
        if (diff > 0) {
            updateRemaining(diff);
            ticker = new ScreenAwareTicker(this, stateStore.timer,
                    ((PowerManager) getSystemService(
                        Context.POWER_SERVICE)));
            ticker.start();
        } else {
            showIdle();
        }
    }

    /**
     * Rounds up to whole seconds: 1500 ms shows 2 s and 1 ms shows 1 s, so a running timer never
     * shows zero; exactly 0 stays 0.
     */
    final void updateRemaining(final int millis) {
        final String time = AlarmSignatureHelper.formatTime(
                (millis == 0 ? 0 : ((int) (Math.ceil(millis / 1000.0))))
                ).toString();
        // The ticker thread and the extension callbacks both use the shared data, so each
        // change and publish is done under its lock.
        synchronized (data) {
            publishUpdate(data
              .status(time)
              .expandedBody(remainingLabel.format(time))
              .visible(true));
        }
    }

    /**
     * Hides the extension and keeps the last status text in data.
     */
    final void showIdle() {
        synchronized (data) {
            publishUpdate(data.visible(false));
        }
    }

    @Override
    public final void onStateChanged() {
        onUpdateData(UPDATE_REASON_CONTENT_CHANGED);
    }
}
