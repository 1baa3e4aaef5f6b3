/*
 * Sizing that ignores the theme: resolveSize hands back its base unchanged, and applyTheme does
 * nothing but return the same instance; TimerActivity picks it below Honeycomb.
 */
package org.callemex.ovo;

import android.content.res.Resources;

import org.callemex.ovo.view.DensityScaler;

final class FixedActionBarSizing extends ActionBarSizing {
    FixedActionBarSizing() {}

    @Override
    public final int resolveSize(int base) {
        return base;
    }

    @Override
    public final ActionBarSizing applyTheme(Resources.Theme theme, DensityScaler scaler) {
        return this;
    }
}
