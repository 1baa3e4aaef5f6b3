/*
 * Draws a dashed arc with a hand bitmap over it, sized from a caller's radius and placed by its
 * center. The density scaler fixes the stroke width, the dash lengths and a base radius once, at
 * construction. setRadius rebuilds the bounds at the origin and setOffset moves them so the given
 * point becomes their center, so calls must come in that order. onDraw only reads the bounds.
 */
package org.callemex.ovo.view.cursor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.callemex.ovo.R;
import org.callemex.ovo.view.DensityScaler;
import org.callemex.ovo.view.Positionable;

public final class CursorView extends View implements Positionable {
  private final RectF bounds;
  private final Paint strokePaint;
  private float radius;
  private final Bitmap handBitmap;

  public CursorView(Context context, DensityScaler scaler) {
    super(context);
    handBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hand_cursor);
    strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    strokePaint.setColor(0xffcac9bb);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeWidth(scaler.toPixels(4.4f, true));
    strokePaint.setPathEffect(new DashPathEffect(new float[] {
        scaler.toPixels(6.f, true), scaler.toPixels(7.2f, true)
    }, 0.f));
    // Half of 16 scaled units, added to every caller radius: if 16 units scale to 16 px, a caller
    // radius of 20 gives bounds 2 * (8 + 20) = 56 px square.
    radius = scaler.toPixels(16.f, true) * 0.5f;
    bounds = new RectF();
  }

  /**
   * Only call this once the view will not draw again, since onDraw keeps drawing handBitmap.
   */
  public void release() {
    handBitmap.recycle();
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // getDefaultSize returns the spec size for AT_MOST and EXACTLY, and falls back to 0x00ffffff
    // only when the spec is UNSPECIFIED.
    final int defaultSizeBoth = getDefaultSize(0x00ffffff, widthMeasureSpec);
    setMeasuredDimension(defaultSizeBoth, getDefaultSize(0x00ffffff, heightMeasureSpec));
  }

  @Override protected void onDraw(Canvas canvas) {
    // Android arc angles run clockwise from three o'clock, so this stroke covers 229 to 327
    // degrees, the top of the oval, and is drawn before the bitmap so the hand sits on top.
    canvas.drawArc(bounds, 229.f, 98.f, false, strokePaint);
    // The bitmap's top-left corner is placed 10.8% and 9.8% into the bounds, and it is drawn at
    // its decoded size, not scaled with the bounds.
    canvas.drawBitmap(handBitmap, bounds.left + 0.108f * bounds.width(), bounds.top + 0.098f * bounds.height(), null);
  }

  @Override public void setOffset(float centerX, float centerY) {
    bounds.offsetTo(centerX - 0.5f * bounds.width(), centerY - 0.5f * bounds.height());
  }

  @Override public void setRadius(float radius, int offset) {
    // Resets the origin to 0,0, so setOffset has to be called again after every radius change. The
    // offset argument is ignored.
    bounds.set(0, 0, 2.f * (this.radius + radius), 2.f * (this.radius + radius));
  }
}
