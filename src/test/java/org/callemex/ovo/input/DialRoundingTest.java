/*
 * Checks the rounding of two dial inputs. DialPointer follows a simulated finger dragged around
 * the dial. TimeDial rounds a start value, then moves by a fraction of a turn in steps whose size
 * depends on the range.
 */
package org.callemex.ovo.input;

import android.os.Handler;
import android.os.Looper;

import org.callemex.common.helpers.AlarmSignatureHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** How the dial (a finger, DialPointer) and the stepping TimeDial round a time. */
@RunWith(RobolectricTestRunner.class)
public class DialRoundingTest {

    /** Drags a finger from the top of the dial through the turn that shows the given time. */
    private static int dragTo(int millis) {
        // A fresh pointer starting from 0 and tracking from the top of a circle of radius 100
        // centred on the origin.
        DialPointer pointer = new DialPointer(0f, 0);
        pointer.setBaseValue(0);
        pointer.startTracking(0f, -100f, 0f, 0f);
        // The number of turns comes from the helper's factor for the target time. The finger then
        // moves along the circle in 40 equal steps, and the time is read at the end.
        double turns = AlarmSignatureHelper.durationToFactor(millis) / 0.345;
        for (int step = 1; step <= 40; step++) {
            double angle = 2 * Math.PI * turns * step / 40;
            pointer.update((float) (100 * Math.sin(angle)), (float) (-100 * Math.cos(angle)), 0f, 0f);
        }
        return pointer.takeTime();
    }

    @Test
    public void dialPointerRoundsToTheStepOfEachRange() {
        // Each case lands on a rounded step: 800 ms falls to 0, and 2000 ms rises to the 5 s step.
        assertEquals(0, dragTo(800));
        assertEquals(5000, dragTo(2000));
        assertEquals(30000, dragTo(32000));
        assertEquals(70000, dragTo(66000));
        assertEquals(390000, dragTo(400000));
        assertEquals(1020000, dragTo(1000000));
        assertEquals(1950000, dragTo(2000000));
        assertEquals(2400000, dragTo(2500000));
        assertEquals(3600000, dragTo(3600000));
    }

    @Test
    public void timeDialRoundsToTheStepOfEachRange() {
        TimeListener ignored = new TimeListener() {
            public void onTimeSet(int duration) {}
        };
        TimeDial dial = new TimeDial(new Handler(Looper.getMainLooper()));
        int[][] cases = {
                // start, rounded
                {3000, 5000}, {182000, 180000}, {190000, 195000}, {607000, 600000}, {620000, 630000},
                {-4000, 0}, {3700000, 3600000},
        };
        for (int[] c : cases) {
            // A zero fraction leaves only the rounding of the start value. A negative start is
            // clamped to 0, and 3700000 ms is capped at 3600000.
            dial.begin(c[0], 0f, ignored);
            assertEquals(c[1], dial.value);
        }
        // one step is 5 s up to 3 min, 15 s up to 10 min, 30 s beyond
        dial.begin(170000, 0.5f, ignored);
        assertEquals(175000, dial.value);
        assertTrue(dial.adjust(1.0f));
        // Starting from 175000, the value crosses the 3-minute boundary, after which steps are 15
        // s, and ends at 195000. adjust reports true here and false for the small 0.1 move below.
        assertEquals(180000 + 15000, dial.value);
        dial.begin(600000, 0.5f, ignored);
        assertEquals(630000, dial.value);
        assertFalse(dial.adjust(0.1f));
        // The dial posts to a main-looper Handler, so pending work is cancelled at the end of the
        // test.
        dial.cancelPending();
    }
}
