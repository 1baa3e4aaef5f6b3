package org.callemex.ovo.view.display.cell;

import org.callemex.ovo.view.text.Segment;

/**
 * Segment for digit entry, colouring each character of a time string separately.
 */
public final class ColoredTextCell extends Segment {
	private static final int WHITE=0xFFFFFFFF, GREY=0xFFCAC9BB, RED=0xFFCC0000;

	// state
	private String text;

	public ColoredTextCell() { super(null, 0.38f); }

	/**
	 * Text lengths other than 4 or 5 and entryMode outside 1 to 4 store the text but leave the
	 * previous colours in place.
	 */
	public final void setText(final String text, final byte entryMode, final boolean pendingKnown) {
		this.text=text;
		// entered digits white, the current one red unless unknown, the rest grey
		final int[] colors;
		switch(text.length()) {
		case 4:
			switch(entryMode) {
			case 1:
				// In four-character text index 0 is the first digit, so it can be red even at step
				// 1.
				colors=new int[]{ pendingKnown ? RED : GREY,GREY,GREY,GREY };
				break;
			case 2:
				colors=new int[]{ WHITE,GREY,pendingKnown ? RED : GREY,GREY };
				break;
			case 3:
				colors=new int[]{ WHITE,WHITE,pendingKnown ? RED : GREY,GREY };
				break;
			case 4:
				colors=new int[]{ WHITE,WHITE,WHITE,pendingKnown ? RED : GREY };
				break;
			default: return;
			}
			break;
		case 5:
			switch(entryMode) {
			case 1:
				// In five-character text index 0 stays white at step 1.
				colors=new int[]{ WHITE,pendingKnown ? RED : GREY,GREY,GREY,GREY };
				break;
			case 2:
				colors=new int[]{ WHITE,WHITE,GREY,pendingKnown ? RED : GREY,GREY };
				break;
			case 3:
				colors=new int[]{ WHITE,WHITE,WHITE,pendingKnown ? RED : GREY,GREY };
				break;
			case 4:
				colors=new int[]{ WHITE,WHITE,WHITE,WHITE,pendingKnown ? RED : GREY };
				break;
			default: return;
			}
			break;
		default: return;
		}
		this.colors=colors;
	}

	@Override
	public final String getText() {
		return text;
	}
}
