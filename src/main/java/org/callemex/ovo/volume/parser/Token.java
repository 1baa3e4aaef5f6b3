/*
 * Character classes for the Chinese parser. A token's unit is one of these arrays, and isTimeUnit
 * and isNumber compare by reference, so unit must hold the array itself. The parser's constructor
 * sorts them in place for its binary searches.
 */
package org.callemex.ovo.volume.parser;

final class Token {

	public static final char[] digitChars = "0123456789".toCharArray();
	public static final char[] numeralChars = "一二两兩三四五六七八九十百".toCharArray();
	public static final char[] halfChar = "半".toCharArray();
	public static final char[] hourWords = (
			"小时个钟头个小时小時個鐘頭個小時").toCharArray(); // both simplified and traditional chars
	public static final char[] minuteWords = "分钟分鐘".toCharArray(); // both simplified and traditional chars
	public static final char[] secondWords = "秒钟秒鐘".toCharArray(); // both simplified and traditional chars

	/**
	 * Null while the token's characters match no class.
	 */
	public char[] unit;
	public int start;
	public int end;

	public Token() {
		super();
	}

	public final boolean isTimeUnit() {
		return (secondWords == unit || minuteWords == unit || hourWords == unit);
	}

	public final boolean isNumber() {
		return (numeralChars == unit || digitChars == unit);
	}
}
