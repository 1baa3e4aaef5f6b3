/*
 * TextCell showing the shared Readout text with scale 0.435.
 */
package org.callemex.ovo.view.display.cell;

public final class PrimaryCell extends TextCell {
	public PrimaryCell(Readout source) {
		super(source, 0.435f);
	}
}
