package org.callemex.common;

import org.callemex.common.helpers.Interpolator;

/**
 * A transition from startValue to endValue between two instants on the uptime clock in nanoseconds,
 * shaped by an interpolator.
 */
public final class AnimationSegment {
	public final double startValue;
	public final double endValue;
	public final long endTime;
	
	private final long startTime;
	private final Interpolator interpolator;
	
	AnimationSegment(double startValue, double endValue, long startTime, long endTime, Interpolator interpolator) {
		this.startValue = startValue;
		this.endValue = endValue;
		this.startTime = startTime;
		this.endTime = endTime;
		this.interpolator = interpolator;
	}
	
	public final double valueAt(long now) {
		// The end is checked first, and a segment of zero length falls into one of the two checks.
		// So the division below never has a zero or negative denominator.
		if (now >= endTime) {
			return endValue;
		}
		if (now <= startTime) {
			return startValue;
		}
		// The elapsed fraction of the span, before shaping: 250 of 1000 ns gives 0.25.
		double progress = interpolator.interpolate((double) (now - startTime) / (endTime - startTime));
		
		return startValue + (endValue - startValue) * progress;
	}
}
