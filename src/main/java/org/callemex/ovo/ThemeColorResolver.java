/*
 * Reads a color from a theme attribute, returning the caller's fallback when the attribute does
 * not resolve or resolves to something other than a color integer; only the second case logs a
 * warning.
 */
package org.callemex.ovo;

import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;

public final class ThemeColorResolver {

    private final Resources.Theme theme;

    public ThemeColorResolver(Resources.Theme theme) {
        this.theme = theme;
    }

    public final int resolveHighlightColor(int attr, int fallback) {
        TypedValue themeColor = new TypedValue();
        // With resolveRefs true, a theme attribute that points at a color resource is followed to
        // its final value before the type check.
        if (theme.resolveAttribute(attr, themeColor, true)) {
            if (themeColor.type >= TypedValue.TYPE_FIRST_COLOR_INT
                    && themeColor.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return themeColor.data;
            } else Log.w(ThemeColorResolver.class.getSimpleName(), "Attribute has unexpected type "
                    + Integer.toHexString(themeColor.type));
        }
        return fallback;
    }
}
