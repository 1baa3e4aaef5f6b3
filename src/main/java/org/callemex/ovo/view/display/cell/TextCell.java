/*
 * Base for cells whose getText reads the shared Readout on each call; subclasses choose only the
 * scale.
 */
package org.callemex.ovo.view.display.cell;

import org.callemex.ovo.view.text.Segment;

public abstract class TextCell extends Segment {
	// shared readout
	private final Readout source;

	protected TextCell(final Readout source, final float scale) {
		super(0xFFCAC9BB, scale);
		this.source=source;
	}

	@Override
	public final String getText() {
		return source.text;
	}
}
