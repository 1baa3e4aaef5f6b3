/*
 * Segment whose text is always a single question mark, shown by DisplayPanel.showResult.
 */
package org.callemex.ovo.view.display.cell;

import org.callemex.ovo.view.text.Segment;

public final class PlaceholderCell extends Segment {
	public PlaceholderCell() { super(0xFFFFFFFF, 0.65f); }

	@Override
	public final String getText() {
		return "?";
	}
}
