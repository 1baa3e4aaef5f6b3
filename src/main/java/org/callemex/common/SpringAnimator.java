package org.callemex.common;

import android.os.Build;
import android.view.View;

import org.callemex.animation.ChoreographerAnimator;
import org.callemex.animation.polling.PollingAnimator;

/**
 * Base of the animated views' controllers, holding the model that animates their value.
 */
public abstract class SpringAnimator {
	/**
	 * Picked once by API level. Subclasses use it only through PhysicsModel's methods.
	 */
	protected final PhysicsModel spring;
	
	protected SpringAnimator(View view, double initialValue) {
		// Choreographer exists from API 16 on; before, the value is polled on every draw.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			spring = new ChoreographerAnimator(view, initialValue);
		} else {
			spring = new PollingAnimator(view, initialValue);
		}
	}
}
