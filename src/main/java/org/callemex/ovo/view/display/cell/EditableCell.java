/*
 * Holds a settable string that getText returns unchanged; DisplayPanel fills it with a formatted
 * time.
 */
package org.callemex.ovo.view.display.cell;

import org.callemex.ovo.view.text.Segment;

public final class EditableCell extends Segment {
	// state
	private String text;

	public EditableCell() { super(0xFF97978C, 0.24f); }

	public final void setText(final String text) {
		this.text=text;
	}

	@Override
	public final String getText() {
		return text;
	}
}
