/*
 * Provides a base icon view that sizes itself from the measure spec and can paint a translucent
 * overlay while pressed. onMeasure applies the same rule to width and height: an EXACTLY size is
 * used as given, and any other mode logs a warning and falls back to a cached default dimension.
 * Once setTintColor has been called, state changes trigger a redraw, and onDraw fills the canvas
 * with the tint while the view is pressed. Subclasses call super.onDraw first, so their drawing
 * lands on top of the tint.
 */
package org.callemex.ovo.view.icons;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import org.callemex.ovo.R;

public abstract class FixedSizeIcon extends View {
    /**
     * Integer.MIN_VALUE means the default has not been read yet. getDefaultSize loads the
     * dimension once, rounds it to pixels and caches it.
     */
    private int defaultSize = Integer.MIN_VALUE;
    /**
     * Zero means no tint. Both drawableStateChanged and onDraw check for zero before doing
     * anything tint-related.
     */
    private int tintColor;

    public FixedSizeIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FixedSizeIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedSizeIcon(Context context) {
        super(context);
    }

    private final int getDefaultSize() {
        if (Integer.MIN_VALUE == defaultSize) {
            defaultSize = Math.round(getResources().getDimension(R.dimen.small_icon_size));
        }

        return defaultSize;
    }

    /**
     * With AT_MOST the result is the smaller of the limit and the default. For example, a limit of
     * 40 with a default of 48 gives 40, and a limit of 100 gives 48.
     */
    private final int measureSize(int spec) {
        switch (MeasureSpec.getMode(spec)) {
            case MeasureSpec.EXACTLY:
                return MeasureSpec.getSize(spec);

            case MeasureSpec.AT_MOST:
                Log.w(FixedSizeIcon.class.getSimpleName(), "Measure specification modes other than EXACTLY are not supported", new UnsupportedOperationException());

                if (MeasureSpec.getSize(spec) >= getDefaultSize()) {
                    return getDefaultSize();
                }
                return MeasureSpec.getSize(spec);

            default:
                Log.w(FixedSizeIcon.class.getSimpleName(), "Measure specification modes other than EXACTLY are not supported", new UnsupportedOperationException());
                return getDefaultSize();
        }
    }

    // Keeps the colour's RGB and forces a partially transparent alpha.
    public final void setTintColor(int color) {
        // The mask binds before the OR, so 0xFF336699 becomes 0x7F336699. Because the alpha is
        // always 0x7f, the result is never zero, and any call enables tinting.
        tintColor = 0x7f000000 | 0xffffff & color;
    }

    @Override
    protected final void drawableStateChanged() {
        // With a tint set, the view redraws instead, so onDraw can add or drop the overlay as the
        // pressed state flips.
        if (0 == tintColor) {
            super.drawableStateChanged();
        } else {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (0 != tintColor && isPressed()) {
            canvas.drawColor(tintColor);
        }
    }

    @Override
    protected final void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(measureSize(widthSpec), measureSize(heightSpec));
    }
}
