package org.callemex.ovo.input;

public interface VolumeLevelListener {
	/**
	 * Levels are reported only on change, except the single report of 4.
	 */
	void onLevelChanged(byte vol); // vol is 1 (muted), 2 (low), 3 (otherwise) or 4 (sound disabled)
}
