/*
 * Wraps an optional next alarm and, when started, posts notification id 1 stamped with whenMillis.
 * Tapping it opens TimerActivity, and dismissing it sends the stop-alarm action to
 * BackgroundAlarmService. Start and stop first forward to the next alarm, then act on the
 * notification under this object's lock. The notification is built with Notification.Builder where
 * available, and through the older field-based API otherwise.
 */
package org.callemex.ovo.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

import org.callemex.ovo.R;
import org.callemex.ovo.TimerActivity;
import org.callemex.ovo.timing.BackgroundAlarmService;

public final class NotificationAlarm implements AlarmOutput {
    /**
     * Non-null only while the notification is posted. When it is null, currentState reports 2.
     */
    private NotificationManager notificationManager;
    /**
     * Once set it stays set, so this instance never posts again.
     */
    private boolean dismissed;

    private final long whenMillis;
    private final AlarmOutput next;

    public NotificationAlarm(long whenMillis, AlarmOutput next) {
        this.whenMillis = whenMillis;
        this.next = next;
    }

    private final Notification buildNotification(Context context) {
        final Notification alarmNotification;

        final Resources resources = context.getResources();

        final PendingIntent appIntent = PendingIntent.getActivity(context, 0, new Intent(context, TimerActivity.class)
                .setAction("android.intent.action.MAIN"), 0);

        final PendingIntent cancelIntent = PendingIntent.getService(context, 0, new Intent(context, BackgroundAlarmService.class)
                .setAction("org.callemex.ovo.action.STOP_ALARM"), 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Notification.Builder notificationBuilder = new Notification.Builder(context)
                    .setWhen(whenMillis)
                    .setSmallIcon(R.drawable.notification_times_up)
                    .setContentTitle(resources.getString(R.string.application_name))
                    .setContentText(resources.getString(R.string.time_is_up))
                    .setContentIntent(appIntent)
                    .setDeleteIntent(cancelIntent)
                    .setAutoCancel(true)
                    .setSound(null)
                    .setDefaults(Notification.DEFAULT_LIGHTS);

            // High priority and a chronometer counting from whenMillis apply only on API 16 and
            // later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // API level 16
                notificationBuilder = notificationBuilder.setPriority(Notification.PRIORITY_HIGH)
                        .setUsesChronometer(true);

                // setColor is looked up and called through reflection
                Method methodSetColor = null;

                // If setColor is absent, the exception is ignored and no colour is set. A failed
                // invoke is only logged at verbose level.
                try {
                    methodSetColor = notificationBuilder.getClass().getDeclaredMethod("setColor", int.class);
                } catch (NoSuchMethodException e) {
                }

                if (methodSetColor != null) {
                    try {
                        methodSetColor.invoke(notificationBuilder, resources.getColor(R.color.ovo_red));
                    } catch (Exception e) {
                        Log.v(NotificationAlarm.class.getSimpleName(), e.getMessage());
                    }
                }

                alarmNotification = notificationBuilder.build();
            } else {
                alarmNotification = notificationBuilder.getNotification();
            }
        } else {
            alarmNotification = new Notification();
            alarmNotification.when = whenMillis;
            alarmNotification.icon = R.drawable.notification_times_up;
            alarmNotification.deleteIntent =  cancelIntent;
            alarmNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            alarmNotification.sound = null;

            alarmNotification.setLatestEventInfo(context,
                    resources.getString(R.string.application_name),
                    resources.getString(R.string.time_is_up),
                    appIntent
            );
        }

        return alarmNotification;
    }

    @Override
    public final int currentState() {
        // Posted with no next alarm gives 1. Posted with a next alarm reports that alarm's state.
        // After a cancelling stop, the result is 2.
        return null == notificationManager ? 2 : null == next ? 1 : next.currentState();
    }

    @Override
    public final void start(SharedPreferences querySettings, Context packageContext) {
        if (null != next) {
            next.start(querySettings, packageContext);
        }

        synchronized (this) {
            // A stop that arrives before start keeps the notification from showing.
            if (!dismissed) {
                notificationManager = (NotificationManager) packageContext.getSystemService(Context.NOTIFICATION_SERVICE);
                // The same id 1 is cancelled in stop, so posting again replaces this notification
                // rather than adding another.
                notificationManager.notify(1, buildNotification(packageContext));
            }
        }
    }

    @Override
    public final void stop(boolean keepNotification, boolean keepResources) {
        if (null != next) {
            next.stop(keepNotification, keepResources);
        }

        synchronized (this) {
            // A stop with keepNotification true, as sent by AlarmThread and through the media
            // buttons, leaves the notification posted and dismissed unchanged.
            if (null != notificationManager && !keepNotification) {
                notificationManager.cancel(1);
                notificationManager = null;
            }

            if (!keepNotification) {
                dismissed = true;
            }
        }
    }
}
