package org.callemex.ovo.alarm;

import android.content.Context;
import android.content.SharedPreferences;

public interface AlarmOutput {
    /**
     * Start the alarm of a given kind.
     *
     * @param querySettings the current preferences of the user
     * @param packageContext the context of the current activity or service
     */
    void start(SharedPreferences querySettings, Context packageContext);

    /**
     * Stop every current and future activities.
     *
     * @param keepNotification keeps the notification
     * @param keepResources hold onto the resources
     */
    void stop(boolean keepNotification, boolean keepResources);

    /**
     * 0, 1 or 2, as used by AlarmController and NotificationAlarm.
     */
    int currentState();
}
