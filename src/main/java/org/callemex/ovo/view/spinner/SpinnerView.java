/*
 * Draws a circular arrow that turns and fades out: a 297-degree arc with a filled triangular head
 * at the arc's start. start runs SpinnerAnimation from 0 to 1, and each draw turns that progress
 * into both alpha and rotation. stop resets progress to 0, which restores the full, unturned
 * arrow. setRadius sets stroke width and head size, while setOffset builds the arc box from the
 * radius field at that moment, so it must run again after any radius change.
 */
package org.callemex.ovo.view.spinner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.callemex.ovo.view.BaseRadialView;

public final class SpinnerView extends BaseRadialView {
  private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF bounds;
  private float arrowSize;
  private final Path path;
  private final SpinnerAnimation animator;

  public SpinnerView(Context context) {
    super(context);
    strokePaint.setColor(0xff97978c);
    animator = new SpinnerAnimation(this);
    bounds = new RectF();
    path = new Path();
  }

  public void start() {
    animator.start();
    invalidate();
  }

  @Override public void setOffset(float centerX, float centerY) {
    // The box is 2 * scaledRadius wide and tall but shifted 0.01r left and 0.03r up; for radius
    // 100, scaledRadius 37.1 gives left cx - 37.47 and right cx + 36.73.
    final float scaledRadius = radius * 0.371f;
    bounds.set(centerX - 1.01f * scaledRadius, centerY - 1.03f * scaledRadius,
        centerX + 0.99f * scaledRadius, centerY + 0.97f * scaledRadius);
  }

  @Override public void setRadius(float radius, int offset) {
    super.setRadius(radius, offset);
    arrowSize = 0.07f * radius;
    strokePaint.setStrokeWidth(0.03f * radius);
  }

  public void stop() {
    animator.reset();
    invalidate();
  }

  @Override protected void onDraw(Canvas canvas) {
    final float factor = animator.getProgress();
    // Progress 0 gives 255, 0.5 gives 255 - 128 = 127, and 1 gives 0.
    final int alpha = 0xff - Math.round(0xff * factor);
    if (alpha == 0) {
      // Once fully faded the view hides itself; stop only resets progress and invalidates, so
      // visibility has to be restored by the caller.
      setVisibility(INVISIBLE);
    } else {
      strokePaint.setAlpha(alpha);
      // Progress 0 gives 3.49066 rad; progress 1 gives sin(pi/2) = 1, so 3.49066 - 1.5707974 =
      // 1.91986; the sine makes the turn slow down toward the end.
      final float angle = 3.49066f + (float) Math.sin(factor * Math.PI / 2.0) * -1.5707974f;
      final RectF b = bounds;
      strokePaint.setStyle(Paint.Style.STROKE);
      // Radians to degrees for drawArc: at rest 3.49066 * 57.2958 is about 200 degrees, and the
      // arc sweeps 297 degrees clockwise from there.
      canvas.drawArc(b, angle * 57.2958f, 297.f, false, strokePaint);
      path.reset();
      // the arrow head sits where the arc starts
      final float centerX = 0.5f * (b.left + b.right + (b.right - b.left) * (float) Math.cos(angle));
      final float centerY = 0.5f * (b.top + b.bottom + (b.bottom - b.top) * (float) Math.sin(angle));
      // At rest these precomputed pairs match the general branch: 4.71239 + 3.49066 = 8.20305, one
      // turn past 1.91986, whose cos and sin are -0.34202 and 0.93969.
      if (angle - 3.49066f < 0.001f
          && angle - 3.49066 > -0.001f) {
        final float cosA = -0.34202f;
        final float sinA = 0.93969f;
        final float cosB = -0.64279f;
        final float sinB = -0.76605f;
        final float cosC = 0.98481f;
        final float sinC = -0.17365f;
        path.moveTo(centerX + arrowSize * cosA, centerY + arrowSize * sinA);
        path.lineTo(centerX + arrowSize * cosB, centerY + arrowSize * sinB);
        path.lineTo(centerX + arrowSize * cosC, centerY + arrowSize * sinC);
      } else {
        // The three vertices sit 2.0944 rad apart around the arc start, with the first 4.71239
        // ahead of angle, forming an equilateral head of circumradius arrowSize that turns with
        // the arc.
        final float angleA = 4.71239f + angle;
        final float angleB = angleA + 2.0944f;
        final float angleC = angleB + 2.0944f;
        final float sinA = (float) Math.sin(angleA);
        final float cosA = (float) Math.cos(angleA);
        final float sinB = (float) Math.sin(angleB);
        final float cosB = (float) Math.cos(angleB);
        final float sinC = (float) Math.sin(angleC);
        final float cosC = (float) Math.cos(angleC);
        path.moveTo(centerX + arrowSize * cosA, centerY + arrowSize * sinA);
        path.lineTo(centerX + arrowSize * cosB, centerY + arrowSize * sinB);
        path.lineTo(centerX + arrowSize * cosC, centerY + arrowSize * sinC);
      }
      path.close();
      // The paint is shared with the arc, so the STROKE set earlier in this draw must be restored
      // each frame before drawArc.
      strokePaint.setStyle(Paint.Style.FILL);
      canvas.drawPath(path, strokePaint);
    }
  }
}
