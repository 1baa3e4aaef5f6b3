/*
 * Holds an AlarmOutput that must be assigned before applyChange, which stops it. Also provides a
 * static ease-in sine curve.
 */
package org.callemex.common.helpers;

import org.callemex.ovo.alarm.AlarmOutput;

public class AlarmStateHolder {
	public AlarmOutput state;
	
	public void applyChange(boolean withinUi, boolean force) {
		state.stop(withinUi, force);
	}
	
	public static final double easeInSine(double input) {
		return 1 - Math.cos(Math.PI * input / 2D);
	}
}
