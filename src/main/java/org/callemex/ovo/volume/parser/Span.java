/*
 * Word range with its type and value, both Integer.MIN_VALUE until classified; end may later grow
 * while length stays fixed.
 */
package org.callemex.ovo.volume.parser;

final class Span {
	public final int start;
	public final int length;
	public int end;
	public int type;
	public int value;

	public Span(int start, int end) {
		this.end = end;
		this.start = start;
		length = end - start;
		value = type = Integer.MIN_VALUE;
	}
}
