/*
 * Shows a drawable resource stretched to the view's laid-out size. onLayout decodes and rescales
 * it whenever the bounds change, and onDraw paints the result at the origin over the base class's
 * pressed tint.
 */
package org.callemex.ovo.view.icons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import org.callemex.ovo.R;

public final class SetTimeByVoiceIcon extends FixedSizeIcon {
    /**
     * This stays null until the first layout with changed bounds, and onDraw relies on that layout
     * having run.
     */
    private Bitmap bitmap;

    public SetTimeByVoiceIcon(Context c) {
        super(c);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            final Bitmap toScale = BitmapFactory.decodeResource(getResources(), R.drawable.set_time_by_voice);
            bitmap = Bitmap.createScaledBitmap(toScale, right - left, bottom - top, true);

            // createScaledBitmap can return its source when the size already matches. Only a
            // separate decoded copy is recycled here, which keeps the bitmap that is drawn intact.
            if (toScale != bitmap) {
                toScale.recycle();
            }
        }
    }
}
