/*
 * Tests under Robolectric how a running countdown passes from TimerActivity to a scheduled alarm
 * and then to BackgroundAlarmService, with HeldClock registered as a shadow to hold, release and
 * join named workers. Every test set up by leaveRunningCountdown stores the expected end in the
 * shared field expiry and stops the screen while the countdown worker is held. The service test
 * fires the scheduled alarm, starts the service from the intent this records, checks the sound,
 * the notification and the stored state, and then dismisses through the notification's delete
 * intent. The other tests cover restarting the screen and intents the service refuses.
 */
package org.callemex.ovo.timing;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;

import java.util.List;

import org.callemex.ovo.HeldClock;
import org.callemex.ovo.TimerActivity;
import org.callemex.ovo.TimerController;
import org.callemex.ovo.model.StateStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HeldClock.class)
public class BackgroundAlarmTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Players handed out by HeldClock.playAlarmSound in setUp; the tests expect it to stay empty
     * until the service rings, and then inspect the first entry.
     */
    private List<MediaPlayer> players;
    /**
     * Elapsed-realtime milliseconds at which the one-minute countdown should end;
     * leaveRunningCountdown sets it, and it is compared with the scheduled alarm's trigger time.
     */
    private long expiry;

    @Before
    public void setUp() {
        players = HeldClock.playAlarmSound(app);
    }

    @After
    public void tearDown() throws InterruptedException {
        HeldClock.finish();
    }

    /** Starts a one-minute countdown, held in its first step, and leaves the screen. */
    private ActivityController<TimerActivity> leaveRunningCountdown() throws InterruptedException {
        ActivityController<TimerActivity> controller = Robolectric.buildActivity(TimerActivity.class).setup();
        HeldClock.hold("CountdownWorker");
        // Read just before setDuration from the shadowed clock so that it equals the alarm's
        // trigger time, e.g. a clock at 5000 gives 65000.
        expiry = SystemClock.elapsedRealtime() + 60000;
        new TimerController(controller.get()).setDuration(60000);
        // Waits until the worker is held at its first step, so the screen is left while the
        // countdown is still running.
        HeldClock.awaitHeld();
        // Pause and then stop, in lifecycle order, stand for leaving the screen.
        controller.pause().stop();
        return controller;
    }

    /** Leaving the screen schedules the service, which rings with a notification until dismissed. */
    @Test
    public void leavingHandsCountdownToService() throws Exception {
        leaveRunningCountdown();
        HeldClock.release();
        HeldClock.join("CountdownWorker");
        // No player yet shows that the countdown did not ring by itself after the screen was left.
        assertTrue(players.isEmpty());

        ShadowAlarmManager.ScheduledAlarm scheduled = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, scheduled.getType());
        assertEquals(expiry, scheduled.getTriggerAtMs());

        // Firing the alarm's PendingIntent records a service start, which the next line reads from
        // the application shadow.
        scheduled.operation.send();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundAlarmService.class.getName(), start.getComponent().getClassName());
        // The hold is set before the start command, so the sound and notification checks below run
        // while the service is paused at AlarmController.
        HeldClock.hold("AlarmController");
        ServiceController<BackgroundAlarmService> service = Robolectric.buildService(BackgroundAlarmService.class, start).create().startCommand(0, 1);
        HeldClock.awaitHeld();
        assertTrue(shadowOf(players.get(0)).isReallyPlaying());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Time is up", shadowOf(notification).getContentText());
        StateStore state = new StateStore(app);
        state.load();
        // A fresh StateStore loaded from the application reads back flag 1, which the service has
        // written.
        assertTrue(state.state.hasFlags(1));

        notification.deleteIntent.send();
        Intent dismiss = shadowOf(app).getNextStartedService();
        assertEquals("org.callemex.ovo.action.STOP_ALARM", dismiss.getAction());
        // The dismissal comes in as a second start command with startId 2 on the same service
        // instance.
        service.withIntent(dismiss).startCommand(0, 2);
        HeldClock.join("SoundAlarm");
        // Once the SoundAlarm worker has ended, the player must be released to END and the service
        // must have stopped itself.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** Opening the screen again takes the countdown back from the alarm manager. */
    @Test
    public void returningTakesCountdownBack() throws InterruptedException {
        ActivityController<TimerActivity> controller = leaveRunningCountdown();
        HeldClock.release();
        HeldClock.join("CountdownWorker");
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarmManager).peekNextScheduledAlarm());

        HeldClock.hold("CountdownWorker");
        controller.restart();
        // Restarting the screen cancels the pending alarm; peek leaves any remaining alarm in
        // place, so null means it was removed.
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
        // The countdown worker reaching its hold again shows that the activity runs the countdown
        // once more.
        HeldClock.awaitHeld();
    }

    /** The service refuses an intent without its alarm time, or with an unknown action. */
    @Test
    public void serviceRefusesIntentWithoutAlarmTime() {
        // The right action but no alarmTime extra, so the service must stop itself straight away.
        Intent alarm = new Intent(app, BackgroundAlarmService.class).setAction("org.callemex.ovo.action.ALARM");
        ServiceController<BackgroundAlarmService> service = Robolectric.buildService(BackgroundAlarmService.class, alarm).create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // A copy of the first intent with alarmTime 2000 but an unknown action is refused as well.
        service = Robolectric.buildService(BackgroundAlarmService.class, new Intent(alarm).setAction("org.callemex.ovo.action.OTHER").putExtra("alarmTime", 2000L)).create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Neither refused intent may play sound, leave a wake lock held or post notification 1.
        assertTrue(players.isEmpty());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
    }
}
