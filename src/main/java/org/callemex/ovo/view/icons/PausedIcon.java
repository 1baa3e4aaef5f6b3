/*
 * Draws a white pause symbol made of two bars, with the fade and vertical offset taken from an
 * AlphaAnimationController. show makes the icon clickable and focusable and snaps the controller
 * in. hide turns interaction off and either animates or snaps out. Both then invalidate, so onDraw
 * reads the new state.
 */
package org.callemex.ovo.view.icons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import org.callemex.ovo.view.AlphaAnimationController;
import org.callemex.ovo.view.AlphaState;

public final class PausedIcon extends FixedSizeIcon {
    /**
     * One paint is shared by both bars. onDraw resets its alpha from the animation state on every
     * frame.
     */
    private final Paint paint = createPaint();
    private final AlphaAnimationController animator = new AlphaAnimationController(this, false);

    private static final Paint createPaint() {
        Paint p = new Paint();
        p.setColor(Color.WHITE);

        return p;
    }

    public PausedIcon(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
    }

    public PausedIcon(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public PausedIcon(Context c) {
        super(c);
    }

    public final void show() {
        setClickable(true);
        setFocusable(true);

        animator.snapIn();
        invalidate();
    }

    public final void hide(boolean animate) {
        setClickable(false);
        setFocusable(false);

        if (animate) {
            // Animating fades the icon out; otherwise it disappears at once.
            animator.animateOut();
        } else {
            animator.snapOut();
        }

        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final AlphaState state = animator.getState();

        state.applyAlpha(paint, 255);
        // A fully transparent state skips drawing the bars, while the pressed tint from
        // super.onDraw can still appear.
        if (0 == paint.getAlpha()) return;

        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();

        // The offset from the state shifts both bars vertically together.
        final float yOffset = state.computeOffset(height);

        // For a 100 by 50 view, the bars span x 22–42 and 58–78 and y 10–40 plus the offset.
        // Horizontal edges are rounded to whole pixels, and vertical ones stay fractional.
        canvas.drawRect(Math.round(0.22f * width), yOffset + height * 0.2f, Math.round(0.42f * width), yOffset + height * 0.8f, paint);
        canvas.drawRect(Math.round(0.58f * width), yOffset + height * 0.2f, Math.round(0.78f * width), yOffset + height * 0.8f, paint);
    }
}
