package org.callemex.common;

import android.graphics.Paint;
import android.view.View;

/**
 * Fades the alpha of a paint linearly, redrawing the view until the fade ends.
 */
public final class AlphaFader {
	private final Paint paint;
	private final View view;
	
	private boolean fading;
	private int fromAlpha;
	private int toAlpha;
	private long startTime;
	private long endTime;
	
	public AlphaFader(Paint paint, View view) {
		this.paint = paint;
		this.view = view;
	}
	
	public final void fade(int fromAlpha, int toAlpha, double durationMillis) {
		this.fromAlpha = fromAlpha;
		this.toAlpha = toAlpha;
		startTime = System.nanoTime();
		endTime = startTime + (long) (durationMillis * 1e6);
		fading = true;
	}
	
	/**
	 * Returns the paint with the alpha for now; the paint is left untouched before any fade.
	 */
	public final Paint getPaint() {
		if (fading) {
			long now = System.nanoTime();
			
			if (now < endTime) {
				double progress = (double) (now - startTime) / (endTime - startTime);
				
				paint.setAlpha((int) Math.round(fromAlpha + (toAlpha - fromAlpha) * progress));
				view.invalidate();
			} else {
				paint.setAlpha(toAlpha);
				fading = false;
			}
		}
		return paint;
	}
}
