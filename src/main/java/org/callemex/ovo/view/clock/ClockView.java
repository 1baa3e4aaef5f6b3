/*
 * Draws a small analog clock: a stroked dial circle, a minute and an hour hand from an off-center
 * pivot, a filled pivot dot and, when the dial is large enough, twelve ticks. setRadius sizes the
 * dial and the tick stroke, setOffset places the center, and setTime stores both hand angles in
 * radians. setTime snaps the fade state in and refresh fades it out. onDraw takes alpha and a
 * vertical shift from that state, and hides the view once alpha rounds to zero.
 */
package org.callemex.ovo.view.clock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.callemex.ovo.view.AlphaAnimationController;
import org.callemex.ovo.view.AlphaState;
import org.callemex.ovo.view.BaseRadialView;
import org.callemex.ovo.view.DensityScaler;

/**
 * Shows a small analog clock with an hour and a minute hand.
 */
public final class ClockView extends BaseRadialView {
  private final Paint tickPaint;
  private final Paint hourPaint;
  private final Paint handPaint;

  private final AlphaAnimationController clockState;

  private float centerX;
  private float centerY;

  private float radius2;

  private float hourAngle;
  private float minuteAngle;

  private final float basePx;
  private boolean showTicks;

  public ClockView(Context context, DensityScaler densityInfo) {
    super(context);
    basePx = densityInfo.toPixels(2.2f, true);

    handPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    handPaint.setColor(0xFF97978C);
    handPaint.setStrokeWidth(densityInfo.toPixels(3.2f, true));
    handPaint.setStyle(Paint.Style.STROKE);

    // The copies take handPaint's anti-aliasing, stroke style and width, so handPaint is
    // configured first; setRadius later resizes only tickPaint.
    tickPaint = new Paint(handPaint);

    hourPaint = new Paint(handPaint);
    hourPaint.setColor(0xFF850000);

    clockState = new AlphaAnimationController(this, false);
  }

  /**
   * Returns the sine of hour times 30 degrees, with hour taken modulo 12; onDraw passes hour + 3
   * to get the matching cosine. Only negative input reaches the default branch.
   */
  private static final float tickOffset(int hour) {
    switch(hour % 12) {
      default:
      case 11:
        return -0.5f;
      case 10:
        return -0.866025f;
      case 9:
        return -1.0f;
      case 8:
        return -0.866025f;
      case 7:
        return -0.5f;
      case 6:
        return 0.0f;
      case 5:
        return +0.5f;
      case 4:
        return +0.866025f;
      case 3:
        return +1.0f;
      case 2:
        return +0.866025f;
      case 1:
        return +0.5f;
      case 0:
        return 0.0f;
    }
  }

  public final void refresh() {
    clockState.animateOut();
    invalidate();
  }

  @Override
  public final void setOffset(float centerX, float centerY) {
    this.centerX = centerX;
    // The 0.394 radius drop uses the radius held when this is called, and onMeasure reserves the
    // same drop.
    this.centerY = centerY + 0.394f * radius;
  }

  @Override
  public final void setRadius(float radius, int startAngle) {
    super.setRadius(radius, startAngle);
    radius2 = radius * SECONDS_RADIUS;
    tickPaint.setStrokeWidth(radius2 * TICK_THICKNESS);
    // With radius 100, radius2 is 16, and ticks show only if 2.048 px reaches basePx.
    showTicks = radius2 * MIN_TICK_RADIUS >= basePx;
  }

  public final void setTime(int hourOfDay, int minute, int second) {
    final float minuteOfDay = minute + second / 60.0f;

    // minuteOfDay holds minutes plus seconds over 60. Adding 0.75 turn makes zero point up on the
    // y-down canvas. At 15:30:00 the hour hand sits at 2.04 turns, 15 degrees below the rightward
    // axis, and the minute hand at 1.25 turns, straight down.
    hourAngle = (hourOfDay / 12.0f + minuteOfDay / 720.0f + 0.75f) * 6.28319f;
    minuteAngle = (minuteOfDay / 60.0f + 0.75f) * 6.28319f;

    clockState.snapIn();
    invalidate();
  }

  @Override
  protected final void onDraw(Canvas canvas) {
    final AlphaState clockState = this.clockState.getState();

    final int alpha = Math.round(255 * clockState.alpha);
    if(0 == alpha) {
      setVisibility(INVISIBLE);
    } else {
      final float y1 = centerY + clockState.computeOffset(2.0f * radius2);
      final float x1 = centerX;
      // A layer is saved only when the clock is partly transparent, and the same test decides the
      // restore at the end, so save and restore stay paired.
      if(255 != alpha) {
        canvas.saveLayerAlpha(0, 0, getMeasuredWidth(), getMeasuredHeight(), alpha, 30);
      }

      canvas.drawCircle(x1, y1, radius2, tickPaint);

      // the hands pivot on a point slightly off center, opposite the minute hand
      final float x2 = x1 + (float) Math.cos(minuteAngle + 3.14159f) * radius2 * 0.24f;
      final float y2 = y1 + (float) Math.sin(minuteAngle + 3.14159f) * radius2 * 0.28f;

      // Each hand ends part way from the pivot toward the rim point at its angle: 74% of the way
      // for the minute hand, 56% for the hour hand.
      final float x3 = x2 + ((float) Math.cos(minuteAngle) * radius2 + x1 - x2) * 0.74f;
      final float y3 = y2 + ((float) Math.sin(minuteAngle) * radius2 + y1 - y2) * 0.74f;
      canvas.drawLine(x2, y2, x3, y3, handPaint);

      final float x4 = x2 + ((float) Math.cos(hourAngle) * radius2 + x1 - x2) * 0.56f;
      final float y4 = y2 + ((float) Math.sin(hourAngle) * radius2 + y1 - y2) * 0.56f;
      canvas.drawLine(x2, y2, x4, y4, hourPaint);

      hourPaint.setStyle(Paint.Style.FILL);
      canvas.drawCircle(x2, y2, 0.5f * hourPaint.getStrokeWidth(), hourPaint);
      hourPaint.setStyle(Paint.Style.STROKE);

      if(showTicks) {
        for(int i = 0; 12 != i; ++i) {
          // Tick i sits on the rim at i times 30 degrees and runs 12.8% of the way toward the
          // pivot, not toward the center.
          final float x5 = x1 + radius2 * ClockView.tickOffset(i + 3);
          final float y5 = y1 + radius2 * ClockView.tickOffset(i);

          canvas.drawLine(x5, y5, x5 + 0.128f * (x2 - x5), y5 + 0.128f * (y2 - y5), handPaint);
        }
      }

      if(255 != alpha) {
        canvas.restore();
      }
    }
  }

  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // With radius 100 the width is 2 × ceil(16 + 1.296) + 1 = 37 px, and the height adds the 0.394
    // radius drop, giving 115.
    final int netWidth = (((int) Math.ceil((radius2 + 0.5f
        * tickPaint.getStrokeWidth()))) << 1) + 1;
    final int netHeight = (((int) Math.ceil(radius * 0.394f + radius2
        + 0.5f * tickPaint.getStrokeWidth())) << 1) + 1;
    setMeasuredDimension(measureDimension(netWidth, widthMeasureSpec),
        measureDimension(netHeight, heightMeasureSpec));
  }

  private static final float SECONDS_RADIUS = 0.16f;
  private static final float TICK_THICKNESS = 0.162f;
  private static final float MIN_TICK_RADIUS = 0.128f;
}
