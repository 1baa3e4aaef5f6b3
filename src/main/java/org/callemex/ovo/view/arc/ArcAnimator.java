/*
 * Wraps a spring whose value is read as arc progress; reset returns it to 1, where ArcView draws
 * the arc fully opaque.
 */
package org.callemex.ovo.view.arc;

import android.view.View;

import org.callemex.common.SpringAnimator;

/** Spring-based animation controller for ArcView.
 */
public final class ArcAnimator extends SpringAnimator {
	public ArcAnimator(View v) { super(v, 1); }



	public final float getProgress() {
		return (float)spring.getValue();
	}



	public final void expand() {
		spring.animate(1, 0, 7.4);
	}
	public final void collapse() {
		spring.animate(1, 2, 9.8);
	}
	public final void reset() {
		spring.setValue(1);
	}
}
