package org.callemex.ovo.volume.parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Parses durations using the words of a DurationLexicon.
 * 
 * Accepted forms:
 * "half an hour" = 30 minutes
 * "two hours" = 2 hours
 * "20 minutes" = 20 minutes
 * "one minute" = 1 minute
 * "100 seconds" = 100 seconds
 * "20 hours 20 minutes"
 */
public final class EnglishDurationParser implements DurationParser {

	private final DurationLexicon lexicon;

	public EnglishDurationParser(final DurationLexicon lexicon) {
		this.lexicon = lexicon;
	}

	/**
	 * Returns a + b if both are below 1000 and their decimal digits do not
	 * overlap (such as 5 and 20); returns a otherwise.
	 */
	private static final int combine(final int a, final int b) {
		// Example: combine(5, 20) = 25 since no decimal place is nonzero in both; combine(15, 20)
		// returns 15.
		final int max = Math.max(a, b);
		if (max < 1000 &&
				Math.min(a % 10, b % 10) == 0 &&
				Math.min((a / 10) % 10, (b / 10) % 10) == 0 &&
				Math.min((a / 100) % 10, (b / 100) % 10) == 0) {
			return a + b;
		} else {
			return a;
		}
	}

	/*
	 * Parse an integer from text's start to end (not inclusive).
	 * Returns -1 if the input is not a number.
	 */
	private static final int parseDigits(final String text, final Span span) {
		int result = -1;
		try {
			result = Integer.parseInt(text.substring(span.start, span.end));
		} catch (NumberFormatException ex) {}
		return result;
	}

	/*
	 * Returns true if any of options is equal to the part of text covered by span.
	 */
	private static final boolean matchesAny(final Span span, final String text, final String[] options) {
		boolean result = false;
		for (final String option : options) {
			if (option.length() == span.length && text.startsWith(option, span.start)) {
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	public final int parse(final String input) {
		final String value = input.toLowerCase(Locale.US);
		final ArrayList<Span> spans;
		{
			// Words are split on single spaces; input with no space yields no spans and no
			// duration.
			int index = value.indexOf(spaceChar);
			if (-1 != index) {
				spans = new ArrayList<Span>(2);
				int start = 0;
				// The last word ends at value.length(), after which start becomes length + 1 and
				// the loop ends.
				while (value.length() + 1 != start) {
					final Span span = new Span(start, index);
					if (start < index && 0 <= Arrays.binarySearch(digitChars, value.charAt(start))) {
						span.type = FIGURE;
					} else if (matchesAny(span, value, lexicon.minuteWords)) {
						span.type = MINUTE;
					} else if (matchesAny(span, value, lexicon.secondWords)) {
						span.type = SECOND;
					} else if (matchesAny(span, value, lexicon.numberWords[0])) {
						span.type = NUMBER;
						span.value = 1;
					} else if (matchesAny(span, value, lexicon.hourWords)) {
						span.type = HOUR;
					} else if (matchesAny(span, value, lexicon.halfWords)) {
						span.type = HALF;
					} else if (matchesAny(span, value, lexicon.zeroWords)) {
						span.type = ZERO;
					} else {
						// numberWords[n] holds the words for n + 1; index 0 is matched earlier, so
						// this covers two through ten.
						int number = 1;
						while (10 != number) {
							if (matchesAny(span, value, lexicon.numberWords[number])) {
								span.type = NUMBER;
								span.value = number + 1;
								break;
							}
							number++;
						}
					}
					if (Integer.MIN_VALUE == span.type && 0 != spans.size() &&
							spans.get(spans.size() - 1).type == ZERO) {
						// an unknown word right after a zero word extends that span
						spans.get(spans.size() - 1).end = index;
					} else {
						spans.add(span);
					}
					start = index + 1;
					index = value.indexOf(spaceChar, start);
					if (-1 == index) index = value.length();
				}
			} else {
				spans = null;
			}
		}

		if (null != spans) {
			int hours = 0, minutes = 0, seconds = 0;

			for (int i = 0; i < spans.size() - 1; i++) {
				final Span span = spans.get(i);
				// Type bit 0x02 marks spans that may start a quantity: figure, number word or half
				// word.
				if (0 != (span.type & 0x02)) { // a figure, a number or a half word
					final Span nextSpan = spans.get(i + 1);
					// Bit 0x04 marks spans that may follow one: hour, minute, second, and also
					// number and figure, which only join the quantity after them.
					if (0 != (nextSpan.type & 0x04)) {
						int amount;
						final boolean half;
						if (FIGURE == span.type) {
							amount = parseDigits(value, span);
							if (-1 == amount) continue;
							half = false;
						} else if (NUMBER == span.type) {
							// "one" right after a half word counts as half a unit
							half = (1 == span.value && 0 != i && HALF == spans.get(i - 1).type);
							// A half quantity is stored one unit down as 30: half an hour is 30
							// minutes, half a minute 30 seconds; half a second is dropped.
							amount = half ? 30 : span.value;
						} else {
							amount = 30;
							half = true;
						}
						// A figure just before, optionally with a zero-word span between, joins
						// the value, e.g. "20 5 minutes" gives combine(5, 20) = 25.
						if (0 != i && (FIGURE == spans.get(i - 1).type)) {
							final int prefix = parseDigits(value, spans.get(i - 1));
							if (-1 != prefix) amount = combine(amount, prefix);
						} else if (i > 1 && (FIGURE == spans.get(i - 2).type) &&
								(spans.get(i - 1).type == ZERO)) {
							final int prefix = parseDigits(value, spans.get(i - 2));
							if (-1 != prefix) amount = combine(amount, prefix);
						}
						switch (nextSpan.type) {
						case MINUTE:
							if (half) {
								minutes = 0;
								seconds = amount;
							} else {
								minutes = amount;
							}
							break;
						case SECOND:
							if (!half) seconds = amount;
							break;
						case HOUR:
							if (half) {
								minutes = amount;
								hours = 0;
							} else {
								hours = amount;
							}
							break;
						}
					}
				}
			}
			// Example: "2 hours 30 minutes" gives (2*60+30)*60*1000 = 9000000 ms; all zero means
			// no duration.
			return (0 == seconds && 0 == minutes && 0 == hours) ? Integer.MIN_VALUE :
					Math.round((((hours * 60) + minutes) * 60 + seconds) * 1000);
		} else {  // couldn't parse anything
			return Integer.MIN_VALUE;
		}
	}

	private static final char spaceChar = " ".charAt(0);
	private static final char[] digitChars = "0123456789".toCharArray();
	// bit 0x02: may start a quantity; bit 0x04: may follow one
	private static final int HALF = 0x0a, NUMBER = 0x06, HOUR = 0x0c,
			MINUTE = 0x14, ZERO = 0x00, SECOND = 0x1c, FIGURE = 0x16;
}
