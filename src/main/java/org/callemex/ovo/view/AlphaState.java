package org.callemex.ovo.view;

import android.graphics.Paint;

import org.callemex.common.helpers.AlarmStateHolder;

/**
 * The current value of an alpha animation.
 *
 */
public final class AlphaState {

    private final boolean ascending;
    /**
     * The current alpha, from 0 to 1.
     */
    public float alpha;

    public AlphaState(boolean ascending) {
        this.ascending = ascending;
    }

    /**
     * Returns the offset by which the component moves while not fully shown.
     *
     */
    public final float computeOffset(float component) {
        // Fully shown gives no offset; at alpha 0 the offset is 0.22 times the component, negative
        // when not ascending.
        return component * (float) AlarmStateHolder.easeInSine(1f - alpha) * (ascending ? 0.22f : -0.22f);
    }

    /**
     * Sets the alpha of the paint, relative to the given solid alpha.
     *
     */
    public final void applyAlpha(Paint p, int solidAlpha) {
        // Scales the paint alpha: alpha 0.5 with solid 200 gives 100.
        p.setAlpha(Math.round(alpha * solidAlpha));
    }

}
