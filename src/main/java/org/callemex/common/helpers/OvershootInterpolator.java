/*
 * An overshoot curve that is 0 at 0 and 1 at 1 but rises above 1 in between. With tension 2, an
 * input of 0.5 gives 1.125.
 */
package org.callemex.common.helpers;

public final class OvershootInterpolator implements Interpolator {
	private final double tension;
	
	public OvershootInterpolator() {
		tension = 2.0D;
	}
	
	public OvershootInterpolator(double tension) {
		this.tension = tension;
	}
	
	@Override
	public final double interpolate(double input) {
		return (input - 1D) * (input - 1D) * ((tension + 1D) * input - 1D) + 1D;
	}
}
