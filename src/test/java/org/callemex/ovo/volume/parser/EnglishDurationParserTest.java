/*
 * Checks EnglishDurationParser, built on a lexicon read from the app's string arrays, against
 * number words, figures, combined units and text with no duration, which gives Integer.MIN_VALUE.
 */
package org.callemex.ovo.volume.parser;

import android.content.res.Resources;

import org.callemex.ovo.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EnglishDurationParserTest {

    /** The parser with the lexicon LocaleResolver builds from the resources. */
    private static DurationParser parser() {
        Resources r = RuntimeEnvironment.getApplication().getResources();
        // The numeral arrays go in order from ones to tens, between the half words and the second,
        // minute, hour and combiner arrays.
        return new EnglishDurationParser(new DurationLexicon(r.getStringArray(R.array.half), new String[][] {
                r.getStringArray(R.array.ones), r.getStringArray(R.array.twoes), r.getStringArray(R.array.threes),
                r.getStringArray(R.array.fours), r.getStringArray(R.array.fives), r.getStringArray(R.array.sixes),
                r.getStringArray(R.array.sevens), r.getStringArray(R.array.eights), r.getStringArray(R.array.nines),
                r.getStringArray(R.array.tens)
        }, r.getStringArray(R.array.seconds), r.getStringArray(R.array.minutes), r.getStringArray(R.array.hours),
                r.getStringArray(R.array.combiner)));
    }

    @Test
    public void wordsAndFiguresGiveDurations() {
        DurationParser parser = parser();
        assertEquals(30 * 60000, parser.parse("half an hour"));
        // Number words are matched whatever their case, as the capital in Two shows.
        assertEquals(2 * 3600000, parser.parse("Two hours"));
        assertEquals(20 * 60000, parser.parse("20 minutes"));
        // Units add up: 60 + 30 = 90 minutes.
        assertEquals(90 * 60000, parser.parse("1 hour 30 minutes"));
        // Numbers before one unit are summed, 20 + 5 = 25, with or without a combiner word between
        // them.
        assertEquals(25 * 60000, parser.parse("20 and 5 minutes"));
        assertEquals(25 * 60000, parser.parse("20 5 minutes"));
        // A trailing space does not change the result.
        assertEquals(20 * 60000, parser.parse("20 minutes "));
    }

    @Test
    public void inputWithoutADurationGivesNone() {
        DurationParser parser = parser();
        // Input with no number word, figure or unit gives no duration.
        assertEquals(Integer.MIN_VALUE, parser.parse("soon"));
        assertEquals(Integer.MIN_VALUE, parser.parse("in a while"));
    }
}
