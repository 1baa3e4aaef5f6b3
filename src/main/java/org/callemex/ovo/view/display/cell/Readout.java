package org.callemex.ovo.view.display.cell;

/** Readout text, shared by the cells that show it.
 */
public final class Readout {
	/**
	 * Written by DisplayPanel; every cell holding this instance shows the new text on its next
	 * draw.
	 */
	public String text;
}
