/*
 * Returns the shared Readout's current text on every getText call, so writes to Readout.text need
 * no setter.
 */
package org.callemex.ovo.view.display.cell;

import org.callemex.ovo.view.text.Segment;

public final class ReadoutCell extends Segment {
	// shared readout
	private final Readout source;

	public ReadoutCell(Readout source) {
		super(0xFFFFFFFF, 0.435f);
		this.source=source;
	}

	@Override
	public final String getText() {
		return source.text;
	}
}
