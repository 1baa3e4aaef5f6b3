/*
 * Places its children by gravity and draws a circle at its centre. The circle's radius is half the
 * shorter side, capped at 200 physical-dpi units. Each child flagged as pushing the circle can
 * shrink it further, and a fixed margin is then taken off. Measuring sizes the pushing children
 * exactly, derives the radius from them, hands the radius and a rotation-based angle offset to
 * Positionable children, and then measures those. Layout places each child by resolved gravity and
 * tells Positionable children where the centre lies relative to them. The background pattern is
 * drawn once into a cached bitmap and dropped when the layout size changes.
 */
package org.callemex.ovo.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import org.callemex.common.helpers.AlarmStateHolder;
import org.callemex.ovo.ActionBarSizing;
import org.callemex.ovo.R;

/**
 * Lays out its children around a circle in the middle, on a patterned background.
 *
 */
public final class CircleLayout extends ViewGroup {

    private final ActionBarSizing actionBarSizing;
    private final ScreenRotation screenRotation;
    private final DensityScaler scaler;
    /**
     * Null until the first draw, and reset by onLayout when the size no longer matches.
     */
    private Bitmap cache;

    /**
     * Centre of the circle in this layout's own coordinates, updated on each layout pass.
     */
    public float centerX, centerY;

    public CircleLayout(
            Context context, DensityScaler scaler, ScreenRotation screenRotation,
            ActionBarSizing actionBarSizing
    ) {
        super(context);
        this.actionBarSizing = actionBarSizing;
        this.screenRotation = screenRotation;
        this.scaler = scaler;
        // A ViewGroup skips onDraw by default; clearing the flag makes the background pattern
        // draw.
        setWillNotDraw(false);
    }

    @Override
    protected final boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // onMeasure and onLayout cast every child's params without checking, so only
        // CircleLayoutParams are accepted.
        return null != p && p instanceof CircleLayoutParams;
    }

    @Override
    protected final ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // No default exists, so every child must be added with explicit CircleLayoutParams.
        throw new UnsupportedOperationException();
    }

    @Override
    protected final void onDraw(Canvas c) {
        if (null == cache) {
            // Draw a pattern of diamonds that shrink towards the bottom
            int width = getMeasuredWidth(), height = getMeasuredHeight();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0xFF030202);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG) {{
                setColor(0xFF0C090A);
            }};
            Path path = new Path();
            // Diamonds sit every 12 physical-dpi units, and the leftover width is split evenly.
            // For example, width 1000 with a spacing of 24 leaves 1000 % 24 = 16, so the first
            // column starts at x = 8.
            float pipScale = scaler.toPixels(12f, true),
                  squareHalf = pipScale * 0.5f,
                  shapeOffsetX = width % pipScale * 0.5f;
            // Both loops run one step past the edges so that the diamonds straddling the right and
            // bottom edges are drawn too.
            for (float y = 0f, ys = height + pipScale, t; y < ys; y += pipScale) {
                for (float x = shapeOffsetX, xs = width + pipScale, halfSize; x < xs; x += pipScale) {
                    // Squish with deformation
                    t = y <= 0f ? 1.1f : y >= height ? 0.1f : 1.1f - (float) AlarmStateHolder.easeInSine(y / height);
                    // At a factor of 1.1 each diamond is 1.1 spacings across, so neighbours
                    // overlap slightly; smaller factors leave gaps.
                    halfSize = t * squareHalf;
                    path.moveTo(x + halfSize, y        );
                    path.lineTo(x           , y + halfSize);
                    path.lineTo(x - halfSize, y        );
                    path.lineTo(x           , y - halfSize);
                    path.close();
                }
            }
            // All diamonds are gathered into one path and filled in a single draw call.
            canvas.drawPath(path, paint);
            cache = bitmap;
        }

        c.drawBitmap(cache, 0f, 0f, null);
    }

    @Override
    protected final void onLayout(
            boolean    changed  , int left, int top, int right, int bottom
    ) {
        // Half the layout's own width and height, relative to its top-left corner.
        centerX = (  right -  left ) * 0.5f;
        centerY = ( bottom -   top ) * 0.5f;

        // Created on each layout pass, because the resolver captures the layout direction when it
        // is made.
        GravityResolver gravityResolver = GravityResolver.create(this);
        for (int i = 0, is = getChildCount(), gravity, width, height, l, t; is != i; i++) {
            View child = getChildAt(i);
            CircleLayoutParams params = (CircleLayoutParams) child.getLayoutParams();

            width  = child.getMeasuredWidth ();
            height = child.getMeasuredHeight();
            gravity = gravityResolver.resolve(params.gravity);
            switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                // Centred children get half the spare width; for example, width 1080 with a child
                // of 200 gives l = 440.
                case Gravity.CENTER_HORIZONTAL: l = ( right - left - width ) >> 1               ; break;
                case Gravity.RIGHT             : l =   right -   left        - width             ; break;
                case Gravity.LEFT             :
                default                       : l = 0                                           ; break;
            }
            switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.CENTER_VERTICAL: t = ( bottom -  top  - height) >> 1               ; break;
                case Gravity.BOTTOM          : t =   bottom -  top         - height             ; break;
                case Gravity.TOP            :
                default                     : t = 0                                             ; break;
            }
            // Passes the centre relative to the child's top-left; with centreX 540 and l 440, the
            // child receives 100.
            if (child instanceof Positionable) {
                ((Positionable) child).setOffset(centerX - l, centerY - t);
            }
            child.layout(l, t, l + width, t + height);
        }

        // A size change invalidates the cached pattern. Recycling frees its pixels at once, and
        // the next onDraw rebuilds it at the new size.
        if (null != cache && (cache.getWidth() != right - left || cache.getHeight() != bottom - top)) {
            cache.recycle();
            cache = null;
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Resources resources = getResources();
        // The variable first holds the measure mode and then the resolved size.
        int width = MeasureSpec.getMode(widthMeasureSpec);
        switch (width) {
            case MeasureSpec.EXACTLY: // Match parent
            case MeasureSpec.AT_MOST: // Wrap content
                width     = MeasureSpec.getSize(widthMeasureSpec);
                break;
            // In UNSPECIFIED mode, the size comes from the application's dimension resources.
            default                 : width     =
                    Math.round(resources.getDimension(R.dimen.application_minimal_width)  +
                               resources.getDimension(R.dimen.application_size_comfortable_margin));
        }
        int height = MeasureSpec.getMode(heightMeasureSpec);
        switch (height) {
            case MeasureSpec.EXACTLY: // Match parent
            case MeasureSpec.AT_MOST: // Wrap content
                height    = MeasureSpec.getSize(heightMeasureSpec);
                break;
            default                 : height    =
                    Math.round(resources.getDimension(R.dimen.application_minimal_height) -
                               actionBarSizing.resolveSize(0) +
                               resources.getDimension(R.dimen.application_size_comfortable_margin));
        }
        setMeasuredDimension(width, height);

        // For example, a 1080×1920 layout starts at a radius of 540 pixels.
        float radius = 0.5f * (width > height ? height : width);
        // The cap is 200 physical-dpi units; with xdpi and ydpi both 320 the scale is 2, so the
        // cap is 400 pixels.
        if (radius > scaler.toPixels(200f, true)) radius = scaler.toPixels(200f, true);

        View child;
        CircleLayoutParams params;

        float pushed;
        for (int i = 0, is = getChildCount(); is != i; i++) {
            child = getChildAt(i);
            params = (CircleLayoutParams) child.getLayoutParams();
            if (!params.pushesCircle) continue;

            // MATCH_PARENT takes the full side; any other value is used as given, which is why
            // CircleLayoutParams warns against WRAP_CONTENT on pushing children.
            final int lw = ( LayoutParams.MATCH_PARENT == params.width  ) ? width  : params.width ;
            final int lh = ( LayoutParams.MATCH_PARENT == params.height ) ? height : params.height;
            child.measure(
                    MeasureSpec.makeMeasureSpec(lw, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lh, MeasureSpec.EXACTLY)
            );

            // This is the distance from the layout centre to the child's inner corner when the
            // child sits in a corner. For a 1080×1920 layout and a 300×200 child, dx is 240 and dy
            // is 760, giving about 797 pixels; the radius keeps the smaller of the two.
            pushed = (float) Math.sqrt(
                    (width  * 0.5 - lw) * (width  * 0.5 - lw) +
                    (height * 0.5 - lh) * (height * 0.5 - lh)
            );
            if (pushed < radius) radius = pushed;
        }
        // A fixed margin of 28.8 physical-dpi units is taken off so that the circle does not touch
        // the pushing children.
        radius -= scaler.toPixels(115.2f / 4.0f, true);
        Log.v(
                CircleLayout.class.getSimpleName(),
                new StringBuilder(48)
                        .append("Circle radius is ").append(radius).append(" pixels")
                        .toString()
        );
        // Rotations 0, 1, 2 and 3 give angle offsets of 270, 180, 90 and 0.
        final int offset = 270 - screenRotation.getRotation(this) * 90;
        for (int i = 0, is = getChildCount(), lw, lh, widthSpec, heightSpec; is != i; i++) {
            child = getChildAt(i);
            params = (CircleLayoutParams) child.getLayoutParams();
            if (params.pushesCircle) continue;

            // The radius is set before measuring, so that children which size themselves from the
            // radius measure with the new value.
            if (child instanceof Positionable) {
                ((Positionable) child).setRadius(radius, offset);
            }

            // WRAP_CONTENT may use up to the layout width, MATCH_PARENT takes it exactly, and
            // fixed sizes are exact but clamped to the layout width.
            switch (params.width) {
                case LayoutParams.WRAP_CONTENT:
                    widthSpec  = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
                    break;
                case LayoutParams.MATCH_PARENT:
                    widthSpec  = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                    break;
                default:
                    // For example, a fixed width of 1200 in a 1080-wide layout is measured as
                    // exactly 1080.
                    if (params.width >= width) {
                        widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                    } else {
                        lw = params.width;
                        widthSpec = MeasureSpec.makeMeasureSpec(lw, MeasureSpec.EXACTLY);
                    }
            }
            switch (params.height) {
                case LayoutParams.WRAP_CONTENT:
                    heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
                    break;
                case LayoutParams.MATCH_PARENT:
                    heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                    break;
                default:
                    if (params.height >= height) {
                        heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                    } else {
                        lh = params.height;
                        heightSpec = MeasureSpec.makeMeasureSpec(lh, MeasureSpec.EXACTLY);
                    }
            }
            child.measure(widthSpec, heightSpec);
        }
    }

}
