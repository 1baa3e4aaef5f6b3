package org.callemex.ovo.view;

import android.view.View;

import org.callemex.common.SpringAnimator;

/**
 * Animates the visibility of a view between hidden and shown.
 *
 */
public final class AlphaAnimationController extends SpringAnimator {

    private final AlphaState state;

    private float current;

    public AlphaAnimationController(View target, boolean shouldFadeOut) {
        super(target, 0d);
        state = new AlphaState(shouldFadeOut);
        current = 0f;
    }

    /**
     * Returns whether the animation has come to rest.
     *
     */
    public final boolean isSettled() {
        // Velocity zero also holds before any animation has started.
        return 0d == spring.getVelocity();
    }

    /**
     * Updates the state to the current value of the animation and returns it.
     */
    public final AlphaState getState() {
        // Also updates current, so the next animateIn or animateOut starts from the shown value.
        state.alpha = current = (float) spring.getValue();
        return state;
    }

    /**
     * Animates towards shown.
     */
    public final void animateIn() {
        // Starts from the last value read by getState, not from the live spring value.
        spring.animate(current, 1d, 8.2);
    }

    /**
     * Animates towards hidden.
     */
    public final void animateOut() {
        spring.animate(current, 0d, 8.2);
    }

    /**
     * Shows at once, without animating.
     */
    public final void snapIn() {
        // Sets current as well, so the next animation starts from the snapped value.
        spring.setValue(1d);
        current = 1f;
    }

    /**
     * Hides at once, without animating.
     */
    public final void snapOut() {
        spring.setValue(0d);
        current = 0f;
    }

}
