package org.callemex.common;

import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import org.callemex.common.helpers.Interpolator;

/**
 * Fades the alpha of a paint linearly, redrawing the view until the fade ends.
 */
public final class AlphaFader {
	private static final Interpolator LINEAR = new Interpolator() {
		@Override
		public final double interpolate(double input) {
			return input;
		}
	};
	
	private final Paint paint;
	private final View view;
	
	private AnimationSegment segment;
	
	public AlphaFader(Paint paint, View view) {
		this.paint = paint;
		this.view = view;
	}
	
	public final void fade(int fromAlpha, int toAlpha, double durationMillis) {
		// Milliseconds times 10^6 gives nanoseconds, the unit AnimationSegment works in. The
		// resolution stays one millisecond.
		long now = SystemClock.uptimeMillis() * 1000000L;
		// The duration is in milliseconds, so 250 ms gives an end 250,000,000 ns after now.
		segment = new AnimationSegment(fromAlpha, toAlpha, now, now + (long) (durationMillis * 1e6), LINEAR);
	}
	
	/**
	 * Returns the paint with the alpha for now; the paint is left untouched before any fade.
	 */
	public final Paint getPaint() {
		if (segment != null) {
			long now = SystemClock.uptimeMillis() * 1000000L;
			
			paint.setAlpha((int) Math.round(segment.valueAt(now)));
			// Each draw before the end asks for another draw. The first draw at or past the end
			// sets toAlpha and clears the segment, so later calls leave the paint alone.
			if (now < segment.endTime) {
				view.invalidate();
			} else {
				segment = null;
			}
		}
		return paint;
	}
}
