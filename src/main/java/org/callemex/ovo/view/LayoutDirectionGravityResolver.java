/*
 * Captures the view's layout direction once, at construction, and lets the platform map relative
 * gravity to absolute gravity for that direction. A later direction change is not seen, which is
 * why CircleLayout creates a new resolver per layout pass.
 */
package org.callemex.ovo.view;

import android.view.Gravity;
import android.view.View;

/**
 * Resolves gravity using the layout direction of the view.
 *
 */
final class LayoutDirectionGravityResolver extends GravityResolver {

    private final int layoutDirection;

    public LayoutDirectionGravityResolver(View layout) {
        layoutDirection = layout.getLayoutDirection();
    }

    @Override
    public final int resolve(int gravity) {
        return Gravity.getAbsoluteGravity(gravity, layoutDirection);
    }

}
