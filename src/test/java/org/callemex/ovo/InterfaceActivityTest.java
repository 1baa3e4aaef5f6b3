/*
 * Checks how InterfaceActivity turns the public SET_TIMER and COUNTDOWN intents into one for
 * TimerActivity, and what TimerActivity then does with that intent. forward() runs
 * InterfaceActivity and takes the activity it starts, and the result is then given to a fresh
 * TimerActivity. HeldClock catches the countdown worker in its first sleep, so a started countdown
 * can be read and stopped before Robolectric's clock reaches its deadline.
 */
package org.callemex.ovo;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import org.callemex.common.helpers.AlarmSignatureHelper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HeldClock.class)
public class InterfaceActivityTest {
    @After
    public void tearDown() throws InterruptedException {
        // Lets any held thread go and waits for the countdown and alarm threads, so none of them
        // runs on into the next test.
        HeldClock.finish();
    }

    /** Starts InterfaceActivity with the public intent and returns the intent it passes on. */
    private static Intent forward(Intent intent) {
        Robolectric.buildActivity(InterfaceActivity.class, intent).setup();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TimerActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Delivers the intent to a new timer screen and returns the deadline its countdown runs to. */
    private static long countdownExpiry(ActivityController<TimerActivity> controller) throws InterruptedException {
        // The hold is set before setup starts the worker, so the worker is caught in its very
        // first sleep.
        HeldClock.hold("CountdownWorker");
        controller.setup();
        HeldClock.awaitHeld();
        // stop() runs while the worker is still held, so the clock has not moved on toward the
        // deadline.
        return controller.get().timer.stop().expiry;
    }

    /** SET_TIMER starts a countdown of the length in seconds; SKIP_UI closes the screen again. */
    @Test
    public void setTimerStartsCountdown() throws InterruptedException {
        Intent signed = forward(new Intent("android.intent.action.SET_TIMER")
                .putExtra("android.intent.extra.alarm.LENGTH", 90).putExtra("android.intent.extra.alarm.SKIP_UI", true));
        ActivityController<TimerActivity> controller = Robolectric.buildActivity(TimerActivity.class, signed);
        long before = SystemClock.elapsedRealtime();
        // 90 seconds is 90000 ms. before is read ahead of setup, and the 100 ms slack in the check
        // allows for that gap.
        long length = countdownExpiry(controller) - before;
        assertTrue(length >= 90000 && length < 90100);
        assertFalse(controller.get().isFinishing());
        // With SKIP_UI the screen stays open at first and is finishing once 1.5 s of main-looper
        // time has passed.
        Screen.idle(1500);
        assertTrue(controller.get().isFinishing());
    }

    /** COUNTDOWN to an absolute time starts a countdown; a relative time sets a paused one. */
    @Test
    public void countdownSetsDeadlineOrPausedTime() throws InterruptedException {
        long deadline = SystemClock.elapsedRealtime() + 30000;
        Intent absolute = forward(new Intent("android.intent.action.COUNTDOWN")
                .setDataAndType(Uri.parse(Long.toString(deadline)), "application/absolute-milliseconds"));
        // An absolute deadline becomes the countdown's expiry to the millisecond.
        assertEquals(deadline, countdownExpiry(Robolectric.buildActivity(TimerActivity.class, absolute)));

        Intent relative = forward(new Intent("android.intent.action.COUNTDOWN")
                .setDataAndType(Uri.parse("45000"), "application/relative-milliseconds"));
        // A relative time only sets a paused remaining time and starts no countdown, so no hold is
        // needed here.
        TimerActivity activity = Robolectric.buildActivity(TimerActivity.class, relative).setup().get();
        assertFalse(activity.timer.isRunning());
        assertEquals(45000, activity.stateStore.state.remaining);
        assertTrue(activity.stateStore.state.hasFlags(2));
    }

    /** Bad data falls back to a plain start of the timer screen. */
    @Test
    public void badDataFallsBackToPlainStart() {
        // The cases are a zero length, a deadline 61 s in the past, an unreadable number under
        // each type, and an unknown type.
        Intent[] bad = {
                new Intent("android.intent.action.SET_TIMER").putExtra("android.intent.extra.alarm.LENGTH", 0),
                new Intent("android.intent.action.COUNTDOWN").setDataAndType(
                        Uri.parse(Long.toString(SystemClock.elapsedRealtime() - 61000)), "application/absolute-milliseconds"),
                new Intent("android.intent.action.COUNTDOWN").setDataAndType(Uri.parse("soon"), "application/absolute-milliseconds"),
                new Intent("android.intent.action.COUNTDOWN").setDataAndType(Uri.parse("soon"), "application/relative-milliseconds"),
                new Intent("android.intent.action.COUNTDOWN").setDataAndType(Uri.parse("45000"), "application/octet-stream"),
        };
        for (Intent intent : bad) {
            Intent plain = forward(intent);
            // A plain start carries neither an action nor extras.
            assertNull(plain.getAction());
            assertNull(plain.getExtras());
        }
    }

    /** An internal intent without a readable time falls back to a plain start. */
    @Test
    public void internalIntentWithoutATimeFallsBackToPlainStart() {
        // These are signed with AlarmSignatureHelper, so only the missing or unusable time can be
        // the reason they are refused.
        Intent[] corrupt = {
                new Intent("org.callemex.ovo.internal.action.OVERWRITE_STATE"),
                new Intent("org.callemex.ovo.internal.action.OVERWRITE_STATE")
                        .putExtra("org.callemex.ovo.internal.extra.ABSOLUTE_TIME", Long.MIN_VALUE),
        };
        for (Intent intent : corrupt) {
            TimerActivity activity = Robolectric.buildActivity(TimerActivity.class,
                    new AlarmSignatureHelper().attachSignature(intent)).setup().get();
            assertFalse(activity.timer.isRunning());
            // 120000 ms is the two minutes that a fresh launch also suggests.
            assertEquals(120000, activity.stateStore.state.remaining);
        }
    }

    /** An internal intent is refused when replayed or badly signed. */
    @Test
    public void replayedOrBadlySignedIntentIsRefused() {
        Intent signed = forward(new Intent("android.intent.action.COUNTDOWN")
                .setDataAndType(Uri.parse("45000"), "application/relative-milliseconds"));
        ActivityController<TimerActivity> controller = Robolectric.buildActivity(TimerActivity.class, signed).setup();
        assertEquals(45000, controller.get().stateStore.state.remaining);

        // The first is a copy of the accepted signed intent with its time extra changed. The
        // second also has its signature extra overwritten with a plain ten-byte array. Neither
        // changes the remaining time.
        controller.newIntent(new Intent(signed).putExtra("org.callemex.ovo.internal.extra.RELATIVE_TIME", 9000));
        controller.newIntent(new Intent(signed).putExtra("org.callemex.ovo.internal.extra.RELATIVE_TIME", 9000)
                .putExtra("org.callemex.ovo.internal.extra.SIGNATURE", new byte[10]));
        assertEquals(45000, controller.get().stateStore.state.remaining);

        // The wall clock moves a second on before the next intent is forwarded and signed, and
        // that one is accepted.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 1000);
        controller.newIntent(forward(new Intent("android.intent.action.COUNTDOWN")
                .setDataAndType(Uri.parse("9000"), "application/relative-milliseconds")));
        assertEquals(9000, controller.get().stateStore.state.remaining);
    }
}
