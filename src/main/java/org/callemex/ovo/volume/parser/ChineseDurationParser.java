package org.callemex.ovo.volume.parser;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Parses durations written in Chinese.
 * 
 * Accepted forms:
 * "半小时" = 30 minutes
 * "二小时" = 2 hours
 * "二个小时" = 2 hours
 * "2个小时" = 2 hours
 * "20个小时" = 20 hours
 * "二十分钟" = 20 minutes
 * "20分钟" = 20 minutes
 * "230分钟" = 230 minutes
 * "20 分钟" = 20 minutes
 * "一百二十秒" - 120 seconds
 * "2小时1分" - 121 minutes
 */
public final class ChineseDurationParser implements DurationParser {

	private static final char hundredChar = "百".charAt(0), minuteChar = "分".charAt(0);
	private static final char[] twoChars = "两兩".toCharArray();
	private static char secondChar = "秒".charAt(0);
	private static final char tenChar = "十".charAt(0), spaceChar = " ".charAt(0);

	/**
	 * Binary searches in parse need these shared arrays sorted; sorting is in place, so every
	 * constructed parser sorts the same static arrays again.
	 */
	public ChineseDurationParser() {
		Arrays.sort(Token.digitChars);
		Arrays.sort(Token.numeralChars);
		Arrays.sort(Token.hourWords);
		Arrays.sort(Token.minuteWords);
		Arrays.sort(Token.secondWords);
	}

	/*
	 * Parse an integer from text's start to end (not inclusive).
	 * Returns -1 if the input is not a number.
	 */
	private static final int parseDigits(final String text, final int start, final int end) {
		int result = -1;
		try {
			result = Integer.parseInt(text.substring(start, end));
		} catch (NumberFormatException ex) {}
		return result;
	}

	/*
	 * Parse an integer from text's start to end (not inclusive).
	 * Returns -1 if the input is not valid.
	 */
	private static final int parseChinese(final String text, final int start, final int end) {
		// Recurses on the hundreds char first, then the tens char; an empty range counts as 0 so a
		// missing multiplier becomes 1, e.g. "一百二十" = 1*100 + (2*10 + 0) = 120, "十" = 10.
		int result;
		if (start == end) {
			result = 0;
		} else {
			// A lone digit char maps to its position in the string plus one; the alternative two
			// chars map to 2.
			if (start == end - 1) {
				final char t = text.charAt(start);
				final int ti = "一二三四五六七八九".indexOf(t) + 1;
				if (0 != ti) {
					return ti;
				} else if (twoChars[0] == t || twoChars[1] == t) {
					return 2;
				}
			}
			final int hundredIndex = text.indexOf(hundredChar, start);
			if (-1 != hundredIndex && hundredIndex < end) {  // ### 百
				final int hundreds = parseChinese(text, start, hundredIndex);
				result = (0 != hundreds ? hundreds : 1) * 100 +
						parseChinese(text, hundredIndex + 1, end);
			} else {
				final int tensIndex = text.indexOf(tenChar, start);
				if (-1 != tensIndex && tensIndex < end) {  // 00 十
					final int tens = parseChinese(text, start, tensIndex);
					result = (0 != tens ? tens : 1) * 10 +
							parseChinese(text, tensIndex + 1, end);
				} else {
					// Text with no 百 or 十 and more than one char is not a number.
					result = -1;
				}
			}
		}
		return result;
	}

	@Override
	public final int parse(final String value) {
		// Tokens are maximal runs of one class: a space or a class change starts a new token, and
		// chars of an unknown run stay in it until a known char appears.
		final ArrayList<Token> tokens = new ArrayList<Token>(2);
		Token token = null;
		Token currentToken = null;
		for (int i = 0; i != value.length(); i++) {
			final char c = value.charAt(i);
			if (spaceChar == c) {
				currentToken = null; // force a new token on the next chars
				continue;
			} else if (null != currentToken) {
				if (null == currentToken.unit) {  // unknown text
					if (Arrays.binarySearch(Token.numeralChars, c) >= 0 ||
							minuteChar == c || secondChar == c ||
							Arrays.binarySearch(Token.digitChars, c) >= 0 ||
							Arrays.binarySearch(Token.hourWords, c) >= 0 ||
							Token.halfChar[0] == c) {
						currentToken = null; // force a new token on the current char
					} else {
						currentToken.end = i + 1;
						continue;
					}
				} else if (Arrays.binarySearch(currentToken.unit, c) >= 0) {
					currentToken.end = i + 1;
					continue;
				} else {
					currentToken = null; // force a new token on the current char
				}
			}
			token = new Token();
			token.start = i;
			token.end = i + 1;
			if (Arrays.binarySearch(Token.numeralChars, c) >= 0) {
				token.unit = Token.numeralChars;
			} else if (minuteChar == c) {
				token.unit = Token.minuteWords;
			} else if (secondChar == c) {
				token.unit = Token.secondWords;
			} else if (Arrays.binarySearch(Token.digitChars, c) >= 0) {
				token.unit = Token.digitChars;
			} else if (Arrays.binarySearch(Token.hourWords, c) >= 0) {
				token.unit = Token.hourWords;
			} else if (Token.halfChar[0] == c) {
				token.unit = Token.halfChar;
			} // else token.unit stays unknown (null)
			currentToken = token;
			tokens.add(token);
		}

		// A single token can never form a number followed by a unit, so it cannot yield a
		// duration.
		if (1 == tokens.size()) {  // couldn't parse anything
			return Integer.MIN_VALUE;
		}
		int hours = 0, minutes = 0, seconds = 0;
		// Only adjacent pairs count: a number token followed by a unit token, or the half char
		// followed by an hour token. A later pair for the same unit overwrites an earlier one.
		for (int i = 0; i < tokens.size() - 1; i++) {
			final Token token_ = tokens.get(i);
			if (token_.isNumber()) {
				final Token nextToken = tokens.get(i + 1);
				if (nextToken.isTimeUnit()) {
					int n;
					if (Token.numeralChars == token_.unit) {
						n = parseChinese(value, token_.start, token_.end);
					} else {
						n = parseDigits(value, token_.start, token_.end);
					}
					// A failed parse (-1) leaves the unit's earlier value in place.
					if (-1 != n) {
						if (Token.secondWords == nextToken.unit) {
							seconds = n;
						} else if (Token.minuteWords == nextToken.unit) {
							minutes = n;
						} else {
							hours = n;
						}
					}
				}
			} else if (Token.halfChar == token_.unit) {
				final Token nextToken = tokens.get(i + 1);
				if (Token.hourWords == nextToken.unit) {
					// Half an hour clears any hours seen so far and sets 30 minutes.
					hours = 0;
					minutes = 30;
				}
			}
		}
		// Example: "2小时1分" gives hours 2, minutes 1, so (2*60+1)*60*1000 = 7260000 ms. An all-zero
		// result is reported as no duration.
		return (0 == seconds && 0 == minutes && 0 == hours) ? Integer.MIN_VALUE :
				(((hours * 60) + minutes) * 60 + seconds) * 1000;
	}
}
