/*
 * TextCell over the shared Readout, built with scale 0.38.
 */
package org.callemex.ovo.view.display.cell;

public final class SecondaryCell extends TextCell {
	public SecondaryCell(final Readout source) {
		super(source, 0.38f);
	}
}
