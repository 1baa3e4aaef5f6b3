/*
 * Abstract strategy for the action-bar height: resolveSize maps a base size to the height in use,
 * and applyTheme recomputes it from a theme and returns the sizing so calls can be chained.
 */
package org.callemex.ovo;

import android.content.res.Resources;

import org.callemex.ovo.view.DensityScaler;

public abstract class ActionBarSizing {
    public abstract int resolveSize(int base);
    public abstract ActionBarSizing applyTheme(Resources.Theme theme, DensityScaler scaler);
}
