/*
 * Runs a countdown through to its alarm, and also tests the menu's reuse and voice items, the
 * alarm-volume warnings and a restart of the screen. Most countdowns here are not held. Joining
 * the CountdownWorker thread waits for it to finish, and its sleeps move Robolectric's clock to
 * the deadline, so the clock time that passes gives the countdown's length. Tests that do not need
 * the alarm first turn its sound and vibration off in the settings.
 */
package org.callemex.ovo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.callemex.common.helpers.AlarmSignatureHelper;
import org.callemex.ovo.view.cursor.CursorView;
import org.callemex.ovo.view.sweep.SweepView;
import org.callemex.ovo.view.tooltip.TooltipView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowSystemClock;

import static org.callemex.ovo.Screen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The timer screen's countdown, menu, voice input, volume warnings and restart, run through
 * TimerActivity as Robolectric starts it.
 * The app's classes are instrumented so that their System.currentTimeMillis (the eight hours
 * away) follows Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.callemex", shadows = HeldClock.class)
public class TimerScreenTest {

    @After
    public void tearDown() throws InterruptedException {
        HeldClock.finish();
    }

    private static SharedPreferences settings() {
        // These are the app's own preferences, read and written through AlarmSignatureHelper.
        return AlarmSignatureHelper.getPreferences(RuntimeEnvironment.getApplication());
    }

    private static MenuItem menuItem(Activity activity, int id) {
        return shadowOf(activity).getOptionsMenu().findItem(id);
    }

    @Test
    public void countdownRingsThenShowsTheLastSetTimeAndATouchSilencesTheAlarm() throws Exception {
        TimerActivity activity = Robolectric.buildActivity(TimerActivity.class).setup().get();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The hold is set before typing, so the alarm thread is caught in its first sleep while it
        // rings.
        HeldClock.hold("AlarmController"); // as its ringing time starts
        // The keys 0, 1, 0, 5 set 1:05, which is 65 seconds. The worker is not held, so it runs
        // the clock to the deadline and the alarm starts.
        type(activity, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_5);
        HeldClock.awaitHeld();
        assertTrue(shadowOf(vibrator).isVibrating());
        ViewGroup dial = (ViewGroup) activity.timerView.getContainer();
        // A tap 100 px above the dial's centre stops the vibration.
        tap(dial, dial.getWidth() / 2f, dial.getHeight() / 2f - 100);
        assertFalse(shadowOf(vibrator).isVibrating());
        HeldClock.release();
        // After the release, the test waits for the alarm thread to end before reading the screen.
        HeldClock.join("AlarmController");
        idle(2000);
        // Once the alarm is over, the display shows the last set time again.
        assertEquals("1:05", shown(activity));
    }

    @Test
    public void menuCountsDownFromTheMostRecentlySetTime() throws Exception {
        // With play_sound and vibrate off, reaching the deadline neither plays sound nor vibrates.
        settings().edit().putBoolean("play_sound", false).putBoolean("vibrate", false).commit();
        TimerActivity activity = Robolectric.buildActivity(TimerActivity.class).setup().get();
        type(activity, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_0);
        // After this first countdown has run out, the reuse item is visible with the time that was
        // set.
        HeldClock.join("CountdownWorker");
        MenuItem reuse = menuItem(activity, R.id.reuse_most_recently_set_time_item);
        assertTrue(reuse.isVisible());
        assertEquals("Count down from 1:30", reuse.getTitle().toString());
        long start = SystemClock.elapsedRealtime();
        activity.onOptionsItemSelected(reuse);
        HeldClock.join("CountdownWorker");
        // Integer division by 1000 truncates, so any run from 90000 to 90999 ms counts as 90.
        assertEquals(90, (SystemClock.elapsedRealtime() - start) / 1000);
    }

    /** Installs an app that answers RecognizerIntent.ACTION_RECOGNIZE_SPEECH, then starts the screen. */
    private static TimerActivity startWithRecognizer() throws Exception {
        // A made-up activity with a filter for ACTION_RECOGNIZE_SPEECH lets the package manager
        // resolve the voice intent, and say() then expects the voice item to be visible.
        ComponentName recognizer = new ComponentName("org.example.speech", "org.example.speech.Recognizer");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(recognizer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(
                recognizer, new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        settings().edit().putBoolean("play_sound", false).putBoolean("vibrate", false).commit();
        TimerActivity activity = Robolectric.buildActivity(TimerActivity.class).setup().get();
        // Waits for the LocaleLoader thread, then runs whatever it posted to the main looper,
        // before voice is used.
        HeldClock.join("LocaleLoader");
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Says the answer through the menu item and the recognizer; returns how long the countdown ran, in seconds. */
    private static long say(TimerActivity activity, String answer) throws Exception {
        MenuItem voice = menuItem(activity, R.id.set_time_by_voice_item);
        assertTrue(voice.isVisible());
        activity.onOptionsItemSelected(voice);
        // No recognizer actually runs; its answer is handed back directly through receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
        long start = SystemClock.elapsedRealtime();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(answer))));
        // The countdown runs out unheld, so its length is the clock time that passes during this
        // join.
        HeldClock.join("CountdownWorker");
        return (SystemClock.elapsedRealtime() - start) / 1000;
    }

    @Test
    public void voiceSetsTheTimeAndAnUnreadableAnswerShowsAQuestionMark() throws Exception {
        TimerActivity activity = startWithRecognizer();
        assertEquals(300, say(activity, "five minutes"));
        // An answer without a readable time starts no countdown, so 0 s pass and the display shows
        // "?".
        assertEquals(0, say(activity, "later maybe"));
        assertEquals("?", shown(activity));
    }

    @Test
    public void voiceInChineseUsesTheChineseParser() throws Exception {
        Locale locale = Locale.getDefault();
        // The default locale is changed for this test only and is put back in finally, so later
        // tests see the usual one.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        try {
            assertEquals(300, say(startWithRecognizer(), "五分钟"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void volumeWarningsAndATouchOnThemShowsTheVolumeControl() throws Exception {
        TimerActivity activity = Robolectric.buildActivity(TimerActivity.class).setup().get();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        TooltipView tooltip = child(activity, TooltipView.class);
        // Turning the alarm stream to 0 and then 1 should switch the tooltip between the muted and
        // the low-volume texts.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
        // what the system does when a volume changes
        activity.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.VOLUME_ALARM), null);
        assertEquals(activity.getString(R.string.muted), drawn(tooltip));
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);
        activity.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.VOLUME_ALARM), null);
        assertEquals(activity.getString(R.string.low_volume), drawn(tooltip));
        // The AudioManager is swapped for one that only records adjustStreamVolume calls, so taps
        // can be checked without changing any volume.
        List<String> calls = new ArrayList<>();
        ((ShadowContextImpl) Shadow.extract(activity.getBaseContext())).setSystemService(Context.AUDIO_SERVICE,
                new AudioManager(activity) {
                    @Override
                    public void adjustStreamVolume(int stream, int direction, int flags) {
                        calls.add(stream + " " + direction + " " + flags);
                    }
                });
        ViewGroup root = (ViewGroup) activity.timerView.getContainer();
        // This is the tooltip's centre in the dial's own coordinates, since getLeft and getTop are
        // relative to that parent.
        float x = tooltip.getLeft() + tooltip.getWidth() / 2f, y = tooltip.getTop() + tooltip.getHeight() / 2f;
        tap(root, x, y);
        // ADJUST_SAME with FLAG_SHOW_UI brings up the system volume panel and leaves the level
        // unchanged.
        assertEquals(Arrays.asList(AudioManager.STREAM_ALARM + " " + AudioManager.ADJUST_SAME + " "
                + AudioManager.FLAG_SHOW_UI), calls);
        // a touch that a parent takes over ends in a cancel, and the next touch still counts
        touch(root, MotionEvent.ACTION_DOWN, x, y);
        touch(root, MotionEvent.ACTION_CANCEL, x, y);
        tap(root, x, y);
        // Three calls in all, after the first tap, the cancelled press and the last tap.
        assertEquals(3, calls.size());
    }

    @Test
    public void stateSurvivesARestartAndEightHoursAwayOfferASuggestion() throws Exception {
        settings().edit().putBoolean("play_sound", false).putBoolean("vibrate", false).commit();
        ActivityController<TimerActivity> first = Robolectric.buildActivity(TimerActivity.class).setup();
        // The hold keeps the countdown running, not run out, when its centre is tapped.
        HeldClock.hold("CountdownWorker");
        type(first.get(), KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_0);
        HeldClock.awaitHeld();
        SweepView sweep = child(first.get(), SweepView.class); // its centre pauses the countdown
        // The sweep view's centre is given in its parent's coordinates, because the tap is
        // dispatched to that parent.
        tap((View) sweep.getParent(), sweep.getLeft() + sweep.getWidth() / 2f, sweep.getTop() + sweep.getHeight() / 2f);
        HeldClock.release();
        HeldClock.join("CountdownWorker");
        // The first screen is paused and stopped before a second one is built, as when the user
        // leaves it.
        first.pause().stop();

        ActivityController<TimerActivity> second = Robolectric.buildActivity(TimerActivity.class).setup();
        // A restart within the eight hours shows the paused 1:30 with no cursor, so it is a set
        // time and not a suggestion.
        assertEquals("1:30", shown(second.get()));
        assertFalse(second.get().timer.isRunning());
        assertNull(child(second.get(), CursorView.class));
        second.pause().stop();

        // Nine hours is past the eight, and the app's currentTimeMillis follows this advance, so
        // 1:30 comes back with a cursor as a suggestion.
        ShadowSystemClock.advanceBy(Duration.ofHours(9));
        TimerActivity third = Robolectric.buildActivity(TimerActivity.class).setup().get();
        assertEquals("1:30", shown(third));
        assertNotNull(child(third, CursorView.class));
    }
}
