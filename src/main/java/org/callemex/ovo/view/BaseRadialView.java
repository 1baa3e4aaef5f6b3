package org.callemex.ovo.view;

import android.content.Context;
import android.os.Build;
import android.view.View;

/**
 * A view whose size follows from the radius of the circle it is placed on.
 *
 */
public abstract class BaseRadialView extends View implements Positionable {

    /**
     * The radius of the circle, in pixels.
     */
    protected float radius;

    public BaseRadialView(Context context) {
        super(context);
    }

    /**
     * Resolves the desired size against the given measure spec.
     *
     */
    protected static final int measureDimension(int desiredSize, int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);

        switch (specMode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                // With EXACTLY the spec size is kept even when larger than desired; only AT_MOST
                // shrinks to the desired size.
                result = MeasureSpec.getSize(measureSpec);
                // Smaller than desired
                if (result < desiredSize) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // Marks the result as too small so the parent can offer more room; only
                        // from Honeycomb, where the flag exists.
                        result |= View.MEASURED_STATE_TOO_SMALL;
                    }
                } else if (MeasureSpec.AT_MOST == MeasureSpec.getMode(measureSpec)) {
                    // The desired size fits, so take only that
                    result = desiredSize;
                }
                break;
            // UNSPECIFIED takes the desired size as it is.
            default: result = desiredSize;
        }
        return result;
    }

    @Override
    public void setRadius(float radius, int offset) {
        this.radius = radius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Diameter rounded up plus one pixel so the outline fits: radius 10.2 gives 11 * 2 + 1 =
        // 23.
        int desiredWidth = (int) Math.ceil(radius) << 1;
        desiredWidth++;

        // Both dimensions use the width, so the view asks to be square.
        setMeasuredDimension(
                measureDimension(desiredWidth, widthMeasureSpec),
                measureDimension(desiredWidth, heightMeasureSpec)
        );
    }

}
