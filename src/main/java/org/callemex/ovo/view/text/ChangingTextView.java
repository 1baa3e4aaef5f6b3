/*
 * Shows the text of the highest-priority segment, with text size set to radius times a spring
 * value. When the winning segment changes, the spring moves from its current value to the new
 * segment's position. The old renderer keeps drawing until the value passes the halfway point
 * reported in Target, and only then is the renderer swapped. Segments are rescanned at
 * construction, on advance, and on updateSegment for the current target.
 */
package org.callemex.ovo.view.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.callemex.ovo.view.BaseRadialView;

public final class ChangingTextView extends BaseRadialView {
  private final TextScaleAnimator spring;
  private final Paint paint;
  private final Segment[] segments;
  private Segment current;
  private Segment target;
  private TextRenderer renderer;
  private Target pendingTarget;
  private float positionX;
  private float positionY;
  public ChangingTextView(Context context, Segment[] segments) {
    super(context);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    spring = new TextScaleAnimator(this);
    this.segments = segments;
    updateTarget(false, false);
  }

  /**
   * Ties keep the earliest segment because the comparison is strict; updated is true for any
   * non-empty array, even when the same segment wins again.
   */
  private void updateTarget(boolean invalidate, boolean animate) {
    boolean updated = false;
    int maxPriority = Integer.MIN_VALUE;
    for (final Segment segment : segments) {
      if (segment.priority > maxPriority) {
        updated = true;
        target = segment;
        maxPriority = segment.priority;
      }
    }
    if (updated) {
      if (animate) {
        // The returned Target is one object reused by the animator, so it always holds the latest
        // move.
        pendingTarget = spring.animateTo(target.position);
      } else {
        spring.jumpTo(target.position);
        // Jumping applies the renderer at once, so current equals target and onDraw skips the swap
        // check.
        applyRenderer();
      }
      if (invalidate) invalidate();
    }
  }

  private void applyRenderer() {
    current = target;
    if (1 == current.colors.length) {
      renderer = new SolidColorRenderer(current, paint);
    } else {
      renderer = new MultiColorRenderer(current, paint);
    }
  }

  public void advance() {
    updateTarget(true, true);
  }

  @Override public boolean hasOverlappingRendering() {
    return false;
  }

  @Override protected void onDraw(Canvas canvas) {
    final float progress = spring.getValue();
    paint.setTextSize(radius * progress);
    // Example: moving from 1.0 to 0.6 gives midpoint 0.8 with forward false, so the new renderer
    // takes over once progress is 0.8 or less.
    if (current != target) {
      if (pendingTarget.forward ? progress >= pendingTarget.position : progress <= pendingTarget.position) {
        applyRenderer();
        pendingTarget = null;
      }
    }
    // ascent is negative, so subtracting half of descent + ascent moves the baseline down,
    // centering the glyphs vertically on positionY.
    renderer.draw(canvas, positionX, positionY - 0.5f * (paint.descent() + paint.ascent()));
  }

  @Override public void setOffset(float centerX, float centerY) {
    this.positionX = centerX;
    this.positionY = centerY;
  }

  public void redrawSegment(Segment segment) {
    if (target == segment) invalidate();
  }

  public void updateSegment(Segment segment) {
    if (target == segment) updateTarget(true, true);
  }
}
