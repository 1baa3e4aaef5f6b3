/*
 * Drives the timer screen by touch, keys, trackball and the FIDDLE intent, then reads the
 * persisted state, the timer and the drawn text. Any countdown a step starts is caught by
 * HeldClock and stopped, so the clock never runs on to a deadline and no alarm rings. Each test
 * idles for a second after start-up before its first input.
 */
package org.callemex.ovo;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.callemex.common.helpers.AlarmSignatureHelper;
import org.callemex.ovo.model.PersistedState;
import org.callemex.ovo.view.CircleLayout;
import org.callemex.ovo.view.cursor.CursorView;
import org.callemex.ovo.view.sweep.SweepView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.callemex.ovo.Screen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The timer screen's input jobs, driven through TimerActivity as Robolectric starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HeldClock.class)
public class TimerInputTest {

    /**
     * Runs the steps while any countdown worker they start is held in its first step, so that it
     * does not race to the deadline (and ring); the timer is stopped before the worker is let go.
     */
    private static void withCountdownHeld(TimerActivity activity, Runnable steps) {
        // The hold is set before the steps, so the worker they start is caught in its first sleep.
        HeldClock.hold("CountdownWorker");
        steps.run();
        // The stop comes before the release. If the worker were released first, its sleep could
        // move Robolectric's clock on toward the deadline.
        activity.timer.stop();
        HeldClock.release();
    }

    @After
    public void tearDown() throws InterruptedException {
        HeldClock.finish();
    }

    @Test
    public void freshLaunchSuggestsTwoMinutes() {
        TimerActivity activity = Robolectric.buildActivity(TimerActivity.class).setup().get();
        idle(1000);
        PersistedState state = activity.stateStore.state;
        // A fresh launch keeps 120000 ms, two minutes, in a persisted state with flag 4, and its
        // dial has a cursor view.
        assertTrue(state.hasFlags(4));
        assertEquals(120000, state.remaining);
        assertNotNull(child(activity, CursorView.class));
        assertEquals("2:00", shown(activity));
    }

    @Test
    public void draggingTheDialSetsTheTimeAndLiftingStartsIt() {
        final TimerActivity activity = Robolectric.buildActivity(TimerActivity.class).setup().get();
        idle(1000);
        final CircleLayout root = (CircleLayout) activity.timerView.getContainer();
        // r stays 10 px inside the smaller of the two half-sizes, so every touch lands on the
        // dial.
        final float cx = root.centerX, cy = root.centerY, r = Math.min(cx, cy) - 10;
        touch(root, MotionEvent.ACTION_DOWN, cx, cy - r);
        // a quarter turn clockwise, top to right
        for (int step = 1; step <= 8; step++) {
            // Eight steps of pi/16 (11.25 degrees) end at pi/2. Because screen y grows downward, x
            // = cx + r sin and y = cy - r cos run clockwise from the top.
            double angle = Math.PI / 16 * step;
            touch(root, MotionEvent.ACTION_MOVE, cx + (float) (r * Math.sin(angle)), cy - (float) (r * Math.cos(angle)));
        }
        final String dragged = shown(activity);
        assertNotEquals("2:00", dragged);
        withCountdownHeld(activity, new Runnable() {
            public void run() {
                long now = SystemClock.elapsedRealtime();
                // Lifting at the last move point, (cx + r, cy), starts the countdown, and the
                // persisted state is cleared while it runs.
                touch(root, MotionEvent.ACTION_UP, cx + r, cy);
                assertNull(activity.stateStore.state);
                assertTrue(activity.timer.isRunning());
                // The dragged text must match freshTime in whole seconds, formatted as
                // AlarmSignatureHelper formats it.
                assertEquals(dragged, AlarmSignatureHelper.formatTime(activity.freshTime / 1000).toString());
                // An exact match holds because the held worker has not let the clock move since
                // now was read.
                assertEquals(now + activity.freshTime, activity.timer.stop().expiry);
            }
        });
    }

    @Test
    public void pressingTheCentrePausesAndResumes() {
        final TimerActivity activity = Robolectric.buildActivity(TimerActivity.class).setup().get();
        idle(1000);
        final CircleLayout root = (CircleLayout) activity.timerView.getContainer();
        withCountdownHeld(activity, new Runnable() {
            public void run() {
                // the suggested time starts
                tap(root, root.centerX, root.centerY);
                assertNull(activity.stateStore.state);
                assertTrue(activity.timer.isRunning());
                assertNull(child(activity, CursorView.class));
                Canvas canvas = new Canvas(); // the press ripple shows, fading
                child(activity, SweepView.class).draw(canvas);
                assertTrue(shadowOf(canvas).getDrawnCircle(0).paint.getAlpha() > 0);
                // pause
                tap(root, root.centerX, root.centerY);
                assertFalse(activity.timer.isRunning());
                assertTrue(activity.stateStore.state.hasFlags(2));
                int remaining = activity.stateStore.state.remaining;
                // The 100 ms tolerance lets the paused time fall slightly short of the full 120000
                // ms.
                assertEquals(120000, remaining, 100);
                // resume
                long now = SystemClock.elapsedRealtime();
                tap(root, root.centerX, root.centerY);
                assertNull(activity.stateStore.state);
                assertTrue(activity.timer.isRunning());
                // Resuming counts the saved remaining time from the moment of the tap.
                assertEquals(now + remaining, activity.timer.stop().expiry);
            }
        });
    }

    @Test
    public void typingFourDigitsStartsTheCountdown() {
        final TimerActivity activity = Robolectric.buildActivity(TimerActivity.class).setup().get();
        idle(1000);
        type(activity, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2);
        // Digits fill from the left, and the ellipsis marks the next place to type.
        assertEquals("12:…0", shown(activity));
        type(activity, KeyEvent.KEYCODE_DEL);
        assertEquals("1…:00", shown(activity));
        // Shift with the semicolon key moves the typed 1 into the minutes place.
        key(activity, KeyEvent.KEYCODE_SEMICOLON, KeyEvent.META_SHIFT_ON); // ':'
        assertEquals("1:…0", shown(activity));
        type(activity, KeyEvent.KEYCODE_4);
        assertEquals("1:4…", shown(activity));
        withCountdownHeld(activity, new Runnable() {
            public void run() {
                long now = SystemClock.elapsedRealtime();
                // The 5 fills the last place: 1:45 is 60000 + 45000 = 105000 ms, and the countdown
                // starts at once.
                type(activity, KeyEvent.KEYCODE_5);
                assertNull(activity.stateStore.state);
                assertEquals(105000, activity.freshTime);
                assertEquals(now + 105000, activity.timer.stop().expiry);
            }
        });
    }

    @Test
    public void keysAndTrackballStepTheTime() {
        final TimerActivity activity = Robolectric.buildActivity(TimerActivity.class).setup().get();
        idle(1000);
        // The eight key steps add up to zero, so the time is back at 2:00 before the trackball
        // moves.
        type(activity, KeyEvent.KEYCODE_PAGE_UP,  // 2:05
                KeyEvent.KEYCODE_BUTTON_R1,       // 2:15
                KeyEvent.KEYCODE_BUTTON_R2,       // 2:20
                KeyEvent.KEYCODE_BUTTON_L1,       // 2:10
                KeyEvent.KEYCODE_BUTTON_L2,       // 2:05
                KeyEvent.KEYCODE_CHANNEL_UP,      // 2:10
                KeyEvent.KEYCODE_CHANNEL_DOWN,    // 2:05
                KeyEvent.KEYCODE_PAGE_DOWN);      // 2:00
        MotionEvent ball = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0.1f, -0.55f, 0);
        ball.setSource(InputDevice.SOURCE_TRACKBALL);
        activity.dispatchTrackballEvent(ball);           // 2:05
        idle(700);
        // After 700 ms the stepped time has not been taken yet: freshTime still holds the starting
        // 120000 ms and the persisted state is still there.
        assertEquals(120000, activity.freshTime);
        assertNotNull(activity.stateStore.state);
        withCountdownHeld(activity, new Runnable() {
            public void run() {
                // After 100 ms more, 800 ms past the last step, the countdown has started from
                // 2:05, which is 125000 ms.
                idle(100);
                assertNull(activity.stateStore.state);
                assertEquals(125000, activity.freshTime);
                assertTrue(activity.timer.isRunning());
                assertEquals("2:05", shown(activity));
            }
        });
    }

    @Test
    public void fiddleIntentSetsTheDialColour() {
        Intent fiddle = new Intent("org.callemex.ovo.action.FIDDLE")
                .putExtra("org.callemex.ovo.extra.OUTER_CIRCLE_COLOR", 0xFF00FF00);
        TimerActivity first = Robolectric.buildActivity(TimerActivity.class, fiddle).setup().get();
        // The colour is stored in the preferences under the key "red".
        assertEquals(0xFF00FF00, AlarmSignatureHelper.getPreferences(first).getInt("red", 0));
        // one without the extra leaves the colour as it is
        Robolectric.buildActivity(TimerActivity.class, new Intent("org.callemex.ovo.action.FIDDLE")).setup();
        // A later plain launch draws the dial's first arc in the stored colour, which shows that
        // the FIDDLE intent without the extra left it unchanged.
        TimerActivity next = Robolectric.buildActivity(TimerActivity.class).setup().get();
        idle(1000);
        Canvas canvas = new Canvas();
        child(next, SweepView.class).draw(canvas);
        assertEquals(0xFF00FF00, shadowOf(canvas).getDrawnArc(0).paint.getColor());
    }
}
