/*
 * Checks that ChineseDurationParser turns numerals, figures and unit mixes into milliseconds, and
 * that text with no duration gives Integer.MIN_VALUE.
 */
package org.callemex.ovo.volume.parser;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ChineseDurationParserTest {

    @Test
    public void numeralsAndFiguresGiveDurations() {
        DurationParser parser = new ChineseDurationParser();
        assertEquals(30 * 60000, parser.parse("半小时"));
        assertEquals(2 * 3600000, parser.parse("两个小时"));
        assertEquals(20 * 60000, parser.parse("20 分钟"));
        assertEquals(120000, parser.parse("一百二十秒"));
        // Hours and minutes add up: 2 × 60 + 1 = 121 minutes.
        assertEquals(121 * 60000, parser.parse("2小时1分"));
    }

    @Test
    public void inputWithoutADurationGivesNone() {
        DurationParser parser = new ChineseDurationParser();
        assertEquals(Integer.MIN_VALUE, parser.parse("你好"));
        // A number that comes after its unit does not count as a duration.
        assertEquals(Integer.MIN_VALUE, parser.parse("分钟二十"));
    }
}
