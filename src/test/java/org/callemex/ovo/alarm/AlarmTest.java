/*
 * Robolectric tests for how an alarm rings and how it is stopped. Each test starts a TimerActivity
 * and keeps the list of MediaPlayers that HeldClock gathers; the list's last entry is taken as the
 * alarm now sounding. An alarm is started either through a TimerController countdown or by calling
 * AlarmController.startAlarmAt directly. The tests then join the named worker threads before they
 * read the player's and the vibrator's shadow state. startRinging holds the AlarmController thread
 * first, so the alarm is still sounding when a broadcast or sensor event arrives to stop it.
 */
package org.callemex.ovo.alarm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;

import java.util.List;

import org.callemex.common.helpers.AlarmSignatureHelper;
import org.callemex.ovo.HeldClock;
import org.callemex.ovo.TimerActivity;
import org.callemex.ovo.TimerController;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HeldClock.class)
public class AlarmTest {
    private TimerActivity activity;
    /**
     * Filled in creation order, so index 0 and index 1 are the first and second alarms of a test.
     */
    private List<MediaPlayer> players;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(TimerActivity.class).setup().get();
        players = HeldClock.playAlarmSound(activity);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Runs after each test, including a failed one, so that held or running alarm threads from
        // this test cannot carry into the next.
        HeldClock.finish();
    }

    private Vibrator vibrator() {
        return (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    private void startRinging() throws InterruptedException {
        // The hold must be set before the alarm starts. Without it the AlarmController thread
        // would run through its ringing time on Robolectric's clock before the assertions ran.
        HeldClock.hold("AlarmController");
        AlarmController.startAlarmAt(4000, AlarmSignatureHelper.getPreferences(activity),
                false, SystemClock.elapsedRealtime(), activity, null, false);
        HeldClock.awaitHeld();
        assertRinging();
    }

    private void assertRinging() throws InterruptedException {
        // The SoundAlarm thread is joined first so that its work on the player and the vibrator is
        // finished before their shadows are read.
        HeldClock.join("SoundAlarm");
        assertTrue(shadowOf(players.get(players.size() - 1)).isReallyPlaying());
        assertTrue(shadowOf(vibrator()).isVibrating());
    }

    private void assertStopped() throws InterruptedException {
        HeldClock.join("SoundAlarm");
        // END is the state of a released player, so stopping the alarm frees the player as well as
        // silencing it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());
        assertFalse(shadowOf(vibrator()).isVibrating());
    }

    /** At zero the countdown rings sound and vibration, 4 s, or 12 s past ten minutes. */
    @Test
    public void countdownRingsForItsTime() throws InterruptedException {
        TimerController controller = new TimerController(activity);
        // 5000 ms is under ten minutes, so this alarm rings 4 s. The 600001 ms below is just past
        // ten minutes, so it rings 12 s.
        controller.setDuration(5000);
        HeldClock.join("CountdownWorker");
        HeldClock.join("AlarmController");
        controller.setDuration(600001);
        HeldClock.join("CountdownWorker");
        HeldClock.join("AlarmController");

        assertEquals(2, players.size());
        for (MediaPlayer player : players) {
            ShadowMediaPlayer shadow = shadowOf(player);
            assertEquals(DataSource.toDataSource(activity, Settings.System.DEFAULT_ALARM_ALERT_URI), shadow.getDataSource());
            assertTrue(player.isLooping());
            assertEquals(android.media.AudioManager.STREAM_ALARM, shadow.getTheAudioStreamType());
            assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
        }
        // the ringing time and then a fade of 5 x 100 ms
        assertEquals(4500, shadowOf(players.get(0)).getCurrentPositionRaw());
        // 12000 ms of ringing plus the 500 ms fade gives 12500.
        assertEquals(12500, shadowOf(players.get(1)).getCurrentPositionRaw());
        // The pattern is 400 ms off and 600 ms on. A repeat index of 0 below loops it from the
        // start until the alarm ends.
        assertArrayEquals(new long[] {400, 600}, shadowOf(vibrator()).getPattern());
        assertEquals(0, shadowOf(vibrator()).getRepeat());
        assertFalse(shadowOf(vibrator()).isVibrating());
    }

    /** The chosen sound, without vibration, rings 60 s when indefinite; nothing to ring is no alarm. */
    @Test
    public void preferencesShapeTheAlarm() throws InterruptedException {
        Uri sound = Uri.parse("content://media/internal/audio/media/7");
        // Registers the chosen URI with the shadow player so that it can be prepared. The 600000
        // ms length exceeds the 60 s ring, so the sound does not run out first.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, sound), new ShadowMediaPlayer.MediaInfo(600000, 0));
        SharedPreferences preferences = AlarmSignatureHelper.getPreferences(activity);
        preferences.edit().putString("sound", sound.toString()).putBoolean("vibrate", false)
                .putBoolean("indefinite_alarm", true).commit();

        assertNotNull(AlarmController.startAlarmAt(4000, preferences, false, SystemClock.elapsedRealtime(), activity, null, false));
        HeldClock.join("AlarmController");
        assertEquals(DataSource.toDataSource(activity, sound), shadowOf(players.get(0)).getDataSource());
        // The indefinite setting gives 60000 ms, plus the 500 ms fade.
        assertEquals(60500, shadowOf(players.get(0)).getCurrentPositionRaw());
        assertNull(shadowOf(vibrator()).getPattern());

        // Sound and vibration are now both off, so startAlarmAt returns null and creates no second
        // player.
        preferences.edit().putBoolean("play_sound", false).commit();
        assertNull(AlarmController.startAlarmAt(4000, preferences, false, SystemClock.elapsedRealtime(), activity, null, false));
        assertEquals(1, players.size());
    }

    /** A headset hook press stops a ringing alarm; its release does not. */
    @Test
    public void mediaButtonStopsRingingAlarm() throws InterruptedException {
        startRinging();
        Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(activity, MediaButtonReceiver.class));
        // ACTION_UP is sent first and must leave the alarm ringing. Only the ACTION_DOWN below
        // stops it.
        activity.sendBroadcast(new Intent(press).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK)));
        shadowOf(Looper.getMainLooper()).idle();
        assertRinging();

        activity.sendBroadcast(new Intent(press).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
        shadowOf(Looper.getMainLooper()).idle();
        assertStopped();
    }

    /** Screen on, screen off and user present each stop a ringing alarm. */
    @Test
    public void screenBroadcastsStopRingingAlarm() throws InterruptedException {
        for (String action : new String[] {Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF, Intent.ACTION_USER_PRESENT}) {
            startRinging();
            activity.sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
            assertStopped();
            // Releasing and joining the held thread ends this round, so the next startRinging
            // begins with no alarm thread alive.
            HeldClock.release();
            HeldClock.join("AlarmController");
        }
    }

    /** With the screen off, far-near-far-near stops the alarm, unless too slow. */
    @Test
    public void proximityGestureStopsRingingAlarm() throws InterruptedException {
        // The gesture is tested with the screen off, as the test's doc requires.
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // With a range of 5, a value of 5 reads as far and 0 reads as near. Events at even indexes
        // send 5 and odd ones send 0.
        shadowOf(proximity).setMaximumRange(5);
        shadowOf(sensorManager).addSensor(proximity);
        startRinging();

        ShadowSensorManager sensors = shadowOf(sensorManager);
        // far, near, far 800 ms later (too slow: counts as the first far), near, far, near 1 s later (too slow)
        long[] millis = {0, 100, 900, 1000, 1500, 2500, 3000, 3800};
        for (int i = 0; i < millis.length; i++) {
            // The alarm must still ring before the eighth event, so only the final near event
            // completes the gesture.
            if (7 == i) assertRinging();
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity)
                    .setTimestamp(millis[i] * 1000000L).setValues(new float[] {0 == i % 2 ? 5 : 0}).build());
        }
        assertStopped();
        // Stopping the alarm also unregisters the proximity listener.
        assertTrue(sensors.getListeners().isEmpty());
    }
}
