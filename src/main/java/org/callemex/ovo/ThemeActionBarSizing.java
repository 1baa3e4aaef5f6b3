/*
 * Takes the action-bar height from the theme's actionBarSize attribute. applyTheme must run before
 * resolveSize, which ignores its argument and throws IllegalStateException while the height still
 * holds its sentinel.
 */
package org.callemex.ovo;

import android.content.res.Resources;
import android.util.TypedValue;

import org.callemex.ovo.view.DensityScaler;

final class ThemeActionBarSizing extends ActionBarSizing {

    /**
     * Integer.MIN_VALUE marks a height not yet computed by applyTheme.
     */
    private int actionBarHeight = Integer.MIN_VALUE;

    public ThemeActionBarSizing() {}

    @Override
    public final int resolveSize(int base) {
        if (Integer.MIN_VALUE == actionBarHeight) throw new IllegalStateException();
        return actionBarHeight;
    }

    @Override
    public final ActionBarSizing applyTheme(Resources.Theme theme, DensityScaler scaler) {
        TypedValue value = new TypedValue();
        // Only a dimension value is converted through the scaler; an unresolved attribute or a
        // value of any other type falls back to 48 passed through scaler.toPixels, rounded to
        // whole pixels.
        if (theme.resolveAttribute(android.R.attr.actionBarSize, value, true)
                && TypedValue.TYPE_DIMENSION == value.type) {
            actionBarHeight = Math.round(scaler.resolveTypedValue(value, false));
        } else actionBarHeight = Math.round(scaler.toPixels(48, false));
        return this;
    }
}
