package org.callemex.ovo.view;

import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Converts density independent sizes to pixels.
 *
 */
public final class DensityScaler {

    private final DisplayMetrics metrics;
    private final float density; // xhdpi = 2, xxhdpi = 3
    private final float dpiScale; // Average physical dpi relative to 160

    public DensityScaler(DisplayMetrics metrics) {
        this.metrics = metrics;
        this.density = metrics.density;
        // Averages the horizontal and vertical physical dpi and divides by 160: 320 and 320 give
        // 2.
        this.dpiScale = (metrics.xdpi + metrics.ydpi) / 320f;
    }

    /**
     * Converts the size to pixels, using the physical dpi if {@code usePhysicalDpi} is set and the
     * logical density otherwise.
     *
     */
    public final float toPixels(float size, boolean usePhysicalDpi) {
        return size * (usePhysicalDpi ? dpiScale : density);
    }

    /**
     * Resolves the dimension in the value to pixels.
     *
     */
    public final float resolveTypedValue(TypedValue value, boolean usePhysicalDpi) {
        // Always uses the display metrics; the flag has no effect here.
        return TypedValue.complexToDimension(value.data, metrics);
    }

}
