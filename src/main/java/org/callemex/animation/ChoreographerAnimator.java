/*
 * Moves a value along an AnimationSegment in step with Choreographer frames. Each doFrame
 * recomputes the value at the frame time, and each getValue during a segment flags an invalidate
 * and asks for another frame, so draws and frames drive each other until the segment ends. The
 * fields are read and written under the instance lock.
 */
package org.callemex.animation;

import android.os.Looper;
import android.view.Choreographer;
import android.view.View;

import org.callemex.common.AnimationSegment;
import org.callemex.common.PhysicsModel;

public final class ChoreographerAnimator extends PhysicsModel implements Choreographer.FrameCallback, Runnable {
	private double value;
	private AnimationSegment segment;
	
	private boolean invalidatePending;
	
	public ChoreographerAnimator(View view, double value) {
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
	protected final void startTransition(AnimationSegment newSegment) {
		synchronized (this) {
			segment = newSegment;
			value = segment.startValue;
		}
		
		if (Looper.myLooper() != null) {
			Choreographer.getInstance().postFrameCallback(this);
		} else {
			// This thread has no looper, so the frame callback is posted
			// from the view's thread instead.
			view.post(this);
		}
	}
	
	@Override
	public final synchronized double getValue() {
		double value = this.value;
		
		if (segment != null) {
			invalidatePending = true;
			
			Choreographer.getInstance().postFrameCallback(this);
		}
		
		return value;
	}
	
	@Override
	public final synchronized void doFrame(long now) {
		if (segment != null) {
			value = segment.valueAt(now);
			
			// The frame time is in nanoseconds. Once a frame lands past endTime, the segment is
			// dropped, so getValue stops asking for frames.
			if (now > segment.endTime) {
				segment = null;
			}
			
			// The view is invalidated only if the value was read since the last frame.
			if (invalidatePending) {
				view.invalidate();
				
				invalidatePending = false;
			}
		}
	}
	
	@Override
	public final void run() {
		Choreographer.getInstance().postFrameCallback(this);
	}
}
