package org.callemex.ovo.input;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** KeypadEntry's digit rules: digits fill tens of minutes, minutes, tens of seconds, seconds. */
@RunWith(RobolectricTestRunner.class)
public class KeypadEntryTest {

    private static int type(KeypadEntry entry, int... digits) {
        // Integer.MIN_VALUE is returned when no digit is pushed.
        int millis = Integer.MIN_VALUE;
        for (int digit : digits) millis = entry.pushDigit((byte) digit);
        return millis;
    }

    @Test
    public void leadingDigitRules() {
        // 7 to 9 can't be tens of minutes: 7 is 07, and one step back clears it
        KeypadEntry entry = new KeypadEntry();
        // 7 minutes is 420000 ms, and both minute places count as filled.
        assertEquals(420000, type(entry, 7));
        assertEquals(2, entry.entryMode);
        assertEquals(0, entry.stepBack());
        assertEquals(0, entry.entryMode);
        // a leading 6 is 60 minutes, after which only zeros count; other digits are held pending
        entry = new KeypadEntry();
        // 6 then 5: 60 minutes, with the 5 held pending and only the tens place filled.
        assertEquals(3600000, type(entry, 6, 5));
        assertEquals(5, entry.pendingDigit);
        assertEquals(1, entry.entryMode);
        // The zeros fill minutes, tens of seconds and seconds, so the entry is complete.
        assertEquals(3600000, type(entry, 0, 0, 0));
        assertEquals(5, entry.entryMode);
    }

    @Test
    public void tensOfSecondsAboveFiveArePending() {
        KeypadEntry entry = new KeypadEntry();
        // 1, 2, 7 gives 12 min; the 7 cannot be tens of seconds, so it is held.
        assertEquals(720000, type(entry, 1, 2, 7));
        assertEquals(7, entry.pendingDigit);
        assertEquals(2, entry.entryMode);
        // The held 7 is dropped and 3 becomes tens of seconds: 12:30 is 750000 ms; -128 means no
        // digit is pending.
        assertEquals(750000, type(entry, 3));
        assertEquals(-128, entry.pendingDigit);
        assertEquals(4, entry.entryMode);
        // 12:34 is 754000 ms.
        assertEquals(754000, type(entry, 4));
        assertEquals(5, entry.entryMode);
    }

    @Test
    public void separatorsEndTheMinutes() {
        // with no digit the minutes are 00; the next digit is tens of seconds
        KeypadEntry entry = new KeypadEntry();
        assertEquals(0, entry.pushSeparator());
        assertEquals(30000, type(entry, 3));
        assertEquals(4, entry.entryMode);
        // one digit becomes the minutes: 5 is 05
        entry = new KeypadEntry();
        type(entry, 5);
        assertEquals(300000, entry.pushSeparator());
        assertEquals(3, entry.entryMode);
        // 5, separator, 4, 5 gives 5:45, which is 345000 ms.
        assertEquals(345000, type(entry, 4, 5));
        // two digits are kept; a held digit is dropped
        entry = new KeypadEntry();
        type(entry, 1, 2, 9);
        assertEquals(720000, entry.pushSeparator());
        assertEquals(3, entry.entryMode);
        assertEquals(-128, entry.pendingDigit);
    }

    @Test
    public void stepBackRemovesTheLastDigit() {
        KeypadEntry entry = new KeypadEntry();
        type(entry, 1, 2, 3);
        // From 12:3 back to 12:00, then 10:00, then nothing.
        assertEquals(720000, entry.stepBack());
        assertEquals(2, entry.entryMode);
        assertEquals(600000, entry.stepBack());
        assertEquals(1, entry.entryMode);
        assertEquals(0, entry.stepBack());
        assertEquals(0, entry.entryMode);
        // After clearing, 0 then 1 is 01 minutes.
        assertEquals(60000, type(entry, 0, 1));
    }
}
