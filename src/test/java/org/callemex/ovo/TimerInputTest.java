package org.callemex.ovo;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.callemex.common.helpers.AlarmSignatureHelper;
import org.callemex.ovo.model.PersistedState;
import org.callemex.ovo.view.CircleLayout;
import org.callemex.ovo.view.cursor.CursorView;
import org.callemex.ovo.view.sweep.SweepView;
import org.callemex.ovo.view.text.ChangingTextView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The timer screen's input jobs, driven through TimerActivity as Robolectric starts it. */
@RunWith(RobolectricTestRunner.class)
public class TimerInputTest {

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static <T extends View> T child(TimerActivity activity, Class<T> type) {
        ViewGroup root = (ViewGroup) activity.timerView.getContainer();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (type.isInstance(root.getChildAt(i))) return type.cast(root.getChildAt(i));
        }
        return null;
    }

    /**
     * The text the time display shows once its change has played: as on a device, the view is
     * drawn on each frame while it animates.
     */
    private static String shown(TimerActivity activity) {
        View display = child(activity, ChangingTextView.class);
        for (int frame = 0; frame < 30; frame++) {
            display.draw(new Canvas());
            idle(16);
        }
        Canvas canvas = new Canvas();
        display.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) text.append(shadow.getDrawnTextEvent(i).text);
        return text.toString();
    }

    private static void touch(TimerActivity activity, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.timerView.getContainer().dispatchTouchEvent(event);
        event.recycle();
    }

    private static void key(TimerActivity activity, int keyCode, int meta) {
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, meta));
    }

    /**
     * The countdown worker posts its ticks to the main queue; holding the queue's lock keeps a
     * started worker from racing to the deadline (and ringing) while the steps run. The timer is
     * stopped before the lock is let go.
     */
    private static void withCountdownHeld(TimerActivity activity, Runnable steps) {
        synchronized (Looper.getMainLooper().getQueue()) {
            steps.run();
            activity.timer.stop();
        }
    }

    @After
    public void joinWorkers() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("CountdownWorker".equals(thread.getName()) || "AlarmController".equals(thread.getName())) thread.join(10000);
        }
    }

    @Test
    public void freshLaunchSuggestsTwoMinutes() {
        TimerActivity activity = Robolectric.buildActivity(TimerActivity.class).setup().get();
        idle(1000);
        PersistedState state = activity.stateController.state;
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
        final float cx = root.centerX, cy = root.centerY, r = Math.min(cx, cy) - 10;
        touch(activity, MotionEvent.ACTION_DOWN, cx, cy - r);
        // a quarter turn clockwise, top to right
        for (int step = 1; step <= 8; step++) {
            double angle = Math.PI / 16 * step;
            touch(activity, MotionEvent.ACTION_MOVE, cx + (float) (r * Math.sin(angle)), cy - (float) (r * Math.cos(angle)));
        }
        final String dragged = shown(activity);
        assertNotEquals("2:00", dragged);
        withCountdownHeld(activity, new Runnable() {
            public void run() {
                long now = SystemClock.elapsedRealtime();
                touch(activity, MotionEvent.ACTION_UP, cx + r, cy);
                assertNull(activity.stateController.state);
                assertTrue(activity.timer.isRunning());
                assertEquals(dragged, AlarmSignatureHelper.formatTime(activity.freshTime / 1000).toString());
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
                touch(activity, MotionEvent.ACTION_DOWN, root.centerX, root.centerY);
                touch(activity, MotionEvent.ACTION_UP, root.centerX, root.centerY);
                assertNull(activity.stateController.state);
                assertTrue(activity.timer.isRunning());
                assertNull(child(activity, CursorView.class));
                // pause
                touch(activity, MotionEvent.ACTION_DOWN, root.centerX, root.centerY);
                touch(activity, MotionEvent.ACTION_UP, root.centerX, root.centerY);
                assertFalse(activity.timer.isRunning());
                assertTrue(activity.stateController.state.hasFlags(2));
                int remaining = activity.stateController.state.remaining;
                assertEquals(120000, remaining, 100);
                // resume
                long now = SystemClock.elapsedRealtime();
                touch(activity, MotionEvent.ACTION_DOWN, root.centerX, root.centerY);
                touch(activity, MotionEvent.ACTION_UP, root.centerX, root.centerY);
                assertNull(activity.stateController.state);
                assertTrue(activity.timer.isRunning());
                assertEquals(now + remaining, activity.timer.stop().expiry);
            }
        });
    }

    @Test
    public void typingFourDigitsStartsTheCountdown() {
        final TimerActivity activity = Robolectric.buildActivity(TimerActivity.class).setup().get();
        idle(1000);
        key(activity, KeyEvent.KEYCODE_1, 0);
        key(activity, KeyEvent.KEYCODE_2, 0);
        assertEquals("12:…0", shown(activity));
        key(activity, KeyEvent.KEYCODE_DEL, 0);
        assertEquals("1…:00", shown(activity));
        key(activity, KeyEvent.KEYCODE_SEMICOLON, KeyEvent.META_SHIFT_ON); // ':'
        assertEquals("1:…0", shown(activity));
        key(activity, KeyEvent.KEYCODE_4, 0);
        assertEquals("1:4…", shown(activity));
        withCountdownHeld(activity, new Runnable() {
            public void run() {
                long now = SystemClock.elapsedRealtime();
                key(activity, KeyEvent.KEYCODE_5, 0);
                assertNull(activity.stateController.state);
                assertEquals(105000, activity.freshTime);
                assertEquals(now + 105000, activity.timer.stop().expiry);
            }
        });
    }

    @Test
    public void keysAndTrackballStepTheTime() {
        final TimerActivity activity = Robolectric.buildActivity(TimerActivity.class).setup().get();
        idle(1000);
        key(activity, KeyEvent.KEYCODE_PAGE_UP, 0);      // 2:05
        key(activity, KeyEvent.KEYCODE_BUTTON_R1, 0);    // 2:15
        key(activity, KeyEvent.KEYCODE_BUTTON_R2, 0);    // 2:20
        key(activity, KeyEvent.KEYCODE_BUTTON_L1, 0);    // 2:10
        key(activity, KeyEvent.KEYCODE_BUTTON_L2, 0);    // 2:05
        key(activity, KeyEvent.KEYCODE_CHANNEL_UP, 0);   // 2:10
        key(activity, KeyEvent.KEYCODE_CHANNEL_DOWN, 0); // 2:05
        key(activity, KeyEvent.KEYCODE_PAGE_DOWN, 0);    // 2:00
        MotionEvent ball = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0.1f, -0.55f, 0);
        ball.setSource(InputDevice.SOURCE_TRACKBALL);
        activity.dispatchTrackballEvent(ball);           // 2:05
        idle(700);
        assertEquals(120000, activity.freshTime);
        assertNotNull(activity.stateController.state);
        withCountdownHeld(activity, new Runnable() {
            public void run() {
                idle(100);
                assertNull(activity.stateController.state);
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
        assertEquals(0xFF00FF00, AlarmSignatureHelper.getPreferences(first).getInt("red", 0));
        TimerActivity next = Robolectric.buildActivity(TimerActivity.class).setup().get();
        idle(1000);
        Canvas canvas = new Canvas();
        child(next, SweepView.class).draw(canvas);
        assertEquals(0xFF00FF00, shadowOf(canvas).getDrawnArc(0).paint.getColor());
    }
}
