package org.callemex.ovo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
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

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.callemex.common.helpers.AlarmSignatureHelper;
import org.callemex.ovo.view.cursor.CursorView;
import org.callemex.ovo.view.sweep.SweepView;
import org.callemex.ovo.view.text.ChangingTextView;
import org.callemex.ovo.view.tooltip.TooltipView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 6 to 9 and 11 of the timer screen, run through TimerActivity as Robolectric starts it.
 * The app's classes are instrumented so that their System.nanoTime (text animations, timed
 * against the Choreographer's frames) and System.currentTimeMillis follow Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.callemex")
public class TimerScreenTest {

    private static void join(String name) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (name.equals(thread.getName())) thread.join();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static SharedPreferences settings() {
        return AlarmSignatureHelper.getPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Holds the thread of that name at its next clock advance (SystemClock.sleep, which moves
     * Robolectric's clock at once) until release is counted down; reached is counted down there.
     */
    private static void hold(String name, CountDownLatch reached, CountDownLatch release) throws Exception {
        Class<?> type = Class.forName("org.robolectric.shadows.ShadowPausedSystemClock$Listener");
        Object listener = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if ("equals".equals(method.getName())) return proxy == args[0];
            if ("hashCode".equals(method.getName())) return System.identityHashCode(proxy);
            if (name.equals(Thread.currentThread().getName()) && 0 != reached.getCount()) {
                reached.countDown();
                release.await();
            }
            return null;
        });
        Method add = ShadowPausedSystemClock.class.getDeclaredMethod("addListener", type);
        add.setAccessible(true);
        add.invoke(null, listener); // Robolectric's reset drops it after the test
    }

    /** The text a view draws once its animations have settled, drawn frame by frame. */
    private static String drawn(View view) {
        Canvas canvas = null;
        for (int frame = 0; frame != 50; frame++) {
            view.draw(canvas = new Canvas());
            idle(20);
        }
        ShadowCanvas shadow = shadowOf(canvas);
        return 0 == shadow.getTextHistoryCount() ? null
                : shadow.getDrawnTextEvent(shadow.getTextHistoryCount() - 1).text;
    }

    private static <T extends View> T child(TimerActivity activity, Class<T> type) {
        ViewGroup root = (ViewGroup) activity.timerView.getContainer();
        for (int i = 0; i != root.getChildCount(); i++)
            if (type.isInstance(root.getChildAt(i))) return type.cast(root.getChildAt(i));
        return null;
    }

    private static void type(Activity activity, int... keyCodes) {
        for (int keyCode : keyCodes) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static MenuItem menuItem(Activity activity, int id) {
        return shadowOf(activity).getOptionsMenu().findItem(id);
    }

    @Test
    public void countdownRingsThenShowsTheLastSetTimeAndATouchSilencesTheAlarm() throws Exception {
        TimerActivity activity = Robolectric.buildActivity(TimerActivity.class).setup().get();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        CountDownLatch ringing = new CountDownLatch(1), touched = new CountDownLatch(1);
        hold("AlarmController", ringing, touched); // at the end of its ringing time
        type(activity, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_5);
        try {
            assertTrue(ringing.await(20, TimeUnit.SECONDS));
            assertTrue(shadowOf(vibrator).isVibrating());
            ViewGroup dial = (ViewGroup) activity.timerView.getContainer();
            tap(dial, dial.getWidth() / 2f, dial.getHeight() / 2f - 100);
            assertFalse(shadowOf(vibrator).isVibrating());
        } finally {
            touched.countDown();
            join("AlarmController");
        }
        idle(2000);
        assertEquals("1:05", drawn(child(activity, ChangingTextView.class)));
    }

    @Test
    public void menuCountsDownFromTheMostRecentlySetTime() throws Exception {
        settings().edit().putBoolean("play_sound", false).putBoolean("vibrate", false).commit();
        TimerActivity activity = Robolectric.buildActivity(TimerActivity.class).setup().get();
        type(activity, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_0);
        join("CountdownWorker");
        MenuItem reuse = menuItem(activity, R.id.reuse_most_recently_set_time_item);
        assertTrue(reuse.isVisible());
        assertEquals("Count down from 1:30", reuse.getTitle().toString());
        long start = SystemClock.elapsedRealtime();
        activity.onOptionsItemSelected(reuse);
        join("CountdownWorker");
        assertEquals(90, (SystemClock.elapsedRealtime() - start) / 1000);
    }

    /** Installs an app that answers RecognizerIntent.ACTION_RECOGNIZE_SPEECH, then starts the screen. */
    private static TimerActivity startWithRecognizer() throws Exception {
        ComponentName recognizer = new ComponentName("org.example.speech", "org.example.speech.Recognizer");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(recognizer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(
                recognizer, new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        settings().edit().putBoolean("play_sound", false).putBoolean("vibrate", false).commit();
        TimerActivity activity = Robolectric.buildActivity(TimerActivity.class).setup().get();
        join("LocaleLoader");
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Says the answer through the menu item and the recognizer; returns how long the countdown ran, in seconds. */
    private static long say(TimerActivity activity, String answer) throws Exception {
        MenuItem voice = menuItem(activity, R.id.set_time_by_voice_item);
        assertTrue(voice.isVisible());
        activity.onOptionsItemSelected(voice);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
        long start = SystemClock.elapsedRealtime();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(answer))));
        join("CountdownWorker");
        return (SystemClock.elapsedRealtime() - start) / 1000;
    }

    @Test
    public void voiceSetsTheTimeAndAnUnreadableAnswerShowsAQuestionMark() throws Exception {
        TimerActivity activity = startWithRecognizer();
        assertEquals(300, say(activity, "five minutes"));
        assertEquals(0, say(activity, "later maybe"));
        assertEquals("?", drawn(child(activity, ChangingTextView.class)));
    }

    @Test
    public void voiceInChineseUsesTheChineseParser() throws Exception {
        Locale locale = Locale.getDefault();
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
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
        // what the system does when a volume changes
        activity.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.VOLUME_ALARM), null);
        assertEquals(activity.getString(R.string.muted), drawn(tooltip));
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);
        activity.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.VOLUME_ALARM), null);
        assertEquals(activity.getString(R.string.low_volume), drawn(tooltip));
        List<String> calls = new ArrayList<>();
        ((ShadowContextImpl) Shadow.extract(activity.getBaseContext())).setSystemService(Context.AUDIO_SERVICE,
                new AudioManager(activity) {
                    @Override
                    public void adjustStreamVolume(int stream, int direction, int flags) {
                        calls.add(stream + " " + direction + " " + flags);
                    }
                });
        ViewGroup root = (ViewGroup) activity.timerView.getContainer();
        tap(root, tooltip.getLeft() + tooltip.getWidth() / 2f, tooltip.getTop() + tooltip.getHeight() / 2f);
        assertEquals(Arrays.asList(AudioManager.STREAM_ALARM + " " + AudioManager.ADJUST_SAME + " "
                + AudioManager.FLAG_SHOW_UI), calls);
    }

    @Test
    public void stateSurvivesARestartAndEightHoursAwayOfferASuggestion() throws Exception {
        settings().edit().putBoolean("play_sound", false).putBoolean("vibrate", false).commit();
        ActivityController<TimerActivity> first = Robolectric.buildActivity(TimerActivity.class).setup();
        CountDownLatch counting = new CountDownLatch(1), paused = new CountDownLatch(1);
        hold("CountdownWorker", counting, paused);
        type(first.get(), KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_0);
        try {
            assertTrue(counting.await(20, TimeUnit.SECONDS));
            SweepView sweep = child(first.get(), SweepView.class); // its centre pauses the countdown
            tap((View) sweep.getParent(), sweep.getLeft() + sweep.getWidth() / 2f, sweep.getTop() + sweep.getHeight() / 2f);
        } finally {
            paused.countDown();
            join("CountdownWorker");
        }
        first.pause().stop();

        ActivityController<TimerActivity> second = Robolectric.buildActivity(TimerActivity.class).setup();
        assertEquals("1:30", drawn(child(second.get(), ChangingTextView.class)));
        assertFalse(second.get().timer.isRunning());
        assertNull(child(second.get(), CursorView.class));
        second.pause().stop();

        ShadowSystemClock.advanceBy(Duration.ofHours(9));
        TimerActivity third = Robolectric.buildActivity(TimerActivity.class).setup().get();
        assertEquals("1:30", drawn(child(third, ChangingTextView.class)));
        assertNotNull(child(third, CursorView.class));
    }
}
