/*
 * Keeps a value that, during a segment, is worked out from the uptime clock on each getValue
 * rather than on frame callbacks. The stored value changes only when the segment ends or setValue
 * is called.
 */
package org.callemex.animation.polling;

import android.os.SystemClock;
import android.view.View;

import org.callemex.common.AnimationSegment;
import org.callemex.common.PhysicsModel;

/**
 * Computes the value on every read and invalidates the view until the segment ends.
 */
public final class PollingAnimator extends PhysicsModel {
	private double value;
	private AnimationSegment segment;
	
	public PollingAnimator(View view, double value) {
		super(view);
		
		this.value = value;
	}
	
	@Override
	public final synchronized double getTarget() {
		return segment != null ? segment.endValue : value;
	}
	
	@Override
	public final synchronized void setValue(double newValue) {
		segment = null;
		value = newValue;
	}
	
	@Override
	protected final synchronized void startTransition(AnimationSegment newSegment) {
		segment = newSegment;
	}
	
	@Override
	public final double getValue() {
		double newValue;
		synchronized (this) {
			if (segment == null) {
				return value;
			}
			// Milliseconds become nanoseconds, the unit of the segment times: 16 ms becomes
			// 16000000.
			long now = SystemClock.uptimeMillis() * 1000000L;
			
			newValue = segment.valueAt(now);
			
			if (now > segment.endTime) {
				segment = null;
				
				value = newValue;
				
				return newValue;
			}
		}
		// This is reached only while the segment still runs, so the redraw it triggers reads the
		// value again.
		view.invalidate();
		
		return newValue;
	}
}
