package org.callemex.common;

import android.os.SystemClock;
import android.view.View;

import org.callemex.common.helpers.Interpolator;

/**
 * A value that moves towards a target over time; subclasses decide how the view is redrawn.
 */
public abstract class PhysicsModel {
	/**
	 * Length of a spring animation in units of 1 / stiffness; by then the critically damped spring
	 * has less than 1e-4 of the distance left.
	 */
	private static final double SETTLE = 12.0;
	
	/** Critically damped spring, leaving at rest: x(t) = 1 - (1 + wt) e^(-wt), over normalized time. */
	private static final Interpolator SPRING = new Interpolator() {
		@Override
		public final double interpolate(double input) {
			// Input 1 maps to wt = 12. There (1 + 12) e^-12 is about 8e-5, so the jump to endValue
			// at the end is small.
			double wt = SETTLE * input;
			
			return 1.0 - (1.0 + wt) * Math.exp(-wt);
		}
	};
	
	protected final View view;
	
	private volatile AnimationSegment lastSegment;
	
	protected PhysicsModel(View view) {
		this.view = view;
	}
	
	public abstract double getValue();
	
	public abstract void setValue(double newValue);
	
	public abstract double getTarget();
	
	protected abstract void startTransition(AnimationSegment newSegment);
	
	/**
	 * Springs from from (at rest) to to; the stiffness is the spring's angular frequency in 1/s, so a
	 * stiffer spring settles sooner.
	 */
	public final void animate(double from, double to, double stiffness) {
		// The length in seconds is SETTLE / stiffness, so a stiffness of 8.2 gives about 1.46 s.
		animateEased(from, to, SETTLE / stiffness, SPRING);
	}
	
	/**
	 * Moves from from to to in duration seconds, shaped by the interpolator.
	 */
	public final void animateEased(double from, double to, double duration, Interpolator interpolator) {
		long now = SystemClock.uptimeMillis() * 1000000L;
		// The duration is in seconds, so it is scaled by 1e9 to the uptime nanoseconds.
		AnimationSegment segment = new AnimationSegment(from, to, now, now + (long) (duration * 1e9), interpolator);
		
		// Stored before startTransition, so getVelocity already sees the new segment while the
		// transition starts.
		lastSegment = segment;
		startTransition(segment);
	}
	
	/**
	 * Returns the rate of change per second of the last animation, 0 once it has ended or before any.
	 */
	public final double getVelocity() {
		// Read once, so an animate on another thread cannot swap the segment between the checks
		// and the arithmetic.
		AnimationSegment segment = lastSegment;
		if (segment == null) {
			return 0d;
		}
		long now = SystemClock.uptimeMillis() * 1000000L;
		if (now >= segment.endTime) {
			return 0d;
		}
		// Difference over the last millisecond.
		return (segment.valueAt(now) - segment.valueAt(now - 1000000L)) * 1000d;
	}
}
