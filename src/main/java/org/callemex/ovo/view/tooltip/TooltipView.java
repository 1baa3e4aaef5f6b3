/*
 * Shows a bar with one line of text that fades in on setText and out on dismiss, with an accent
 * strip along the bottom while a pointer is held on it. Touch handling tracks one pointer id, with
 * Integer.MIN_VALUE meaning none. It notifies the listener on the first down and clears the
 * pointer on that pointer's up or on cancel. Height is ActionBarSizing applied to a 44-unit
 * minimum, limited by the parent's spec. Layout resolves gravity once into text alignment, then
 * centers the text vertically and insets it from the aligned edge.
 */
package org.callemex.ovo.view.tooltip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import org.callemex.ovo.ActionBarSizing;
import org.callemex.ovo.view.AlphaAnimationController;
import org.callemex.ovo.view.AlphaState;
import org.callemex.ovo.view.DensityScaler;
import org.callemex.ovo.view.GravityResolver;

public final class TooltipView extends View {
  private final ActionBarSizing actionBarSizing;
  private String text;
  private final AlphaAnimationController visibility;
  private final PointF textOffset;
  /**
   * May be null; it is checked before each call.
   */
  public TouchDownListener listener;
  private final Paint textPaint;
  private final Paint backgroundPaint;
  private final int accentColor;
  private final int minHeight;
  private final float barHeight;

  public TooltipView(
      Context context, int accentColor, int gravity, DensityScaler scaler, ActionBarSizing actionBarSizing) {
    super(context);
    this.accentColor = accentColor;
    barHeight = scaler.toPixels(2.f, true);
    backgroundPaint = new Paint();
    // The RGB is black; onDraw sets the alpha each frame from the visibility state, passing 175.
    backgroundPaint.setColor(0x00000000);
    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setColor(0xffffffff);
    textPaint.setTextSize(scaler.toPixels(18.f, false));
    this.gravity = gravity;
    this.actionBarSizing = actionBarSizing;
    minHeight = Math.round(scaler.toPixels(44.f, false));
    visibility = new AlphaAnimationController(this, true);
    textOffset = new PointF();
    // Integer.MIN_VALUE means no pointer is tracked; Android pointer ids are non-negative, so it
    // cannot clash with a real id.
    activePointer = Integer.MIN_VALUE;
  }

  private int activePointer;

  @Override public boolean dispatchTouchEvent(MotionEvent event) {
    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_POINTER_DOWN:
      case MotionEvent.ACTION_DOWN:
        // A further finger while one is tracked is not consumed here and falls through to super.
        if (Integer.MIN_VALUE == activePointer) {
          if (listener != null) listener.onTouchDown();
          // The pointer index comes from the action bits; for ACTION_DOWN it is 0.
          activePointer = event.getPointerId((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
              >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
          invalidate();
          return true;
        }
        break;
      case MotionEvent.ACTION_POINTER_UP:
      case MotionEvent.ACTION_UP:
        // Only the tracked pointer's up clears the strip; other ups fall through to super.
        if (activePointer == event.getPointerId((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT)) {
          activePointer = Integer.MIN_VALUE;
          invalidate();
          return true;
        }
        break;
      case MotionEvent.ACTION_CANCEL:
        // The gesture went to a parent, so the tracked pointer will see no up.
        activePointer = Integer.MIN_VALUE;
        invalidate();
        break;
      default:
        break;
    }
    return super.dispatchTouchEvent(event);
  }

  public void dismiss() {
    visibility.animateOut();
    invalidate();
  }

  @Override protected void onDraw(Canvas canvas) {
    final AlphaState state = visibility.getState();
    state.applyAlpha(backgroundPaint, 175);
    // Hiding waits until the animation has also settled, so a fade-in that starts at alpha 0 is
    // not hidden on its first frame.
    if (0 == backgroundPaint.getAlpha() && visibility.isSettled()) {
      setVisibility(INVISIBLE);
    } else {
      if (text != null) state.applyAlpha(textPaint, 0xff);
      // One offset, taken from the visibility state, shifts both the background's top and the text
      // baseline.
      final float offset = state.computeOffset(getMeasuredHeight());
      canvas.drawRect(0.f, offset, getMeasuredWidth(), getMeasuredHeight(), backgroundPaint);
      if (Integer.MIN_VALUE != activePointer) {
        // A new Paint is built on every frame drawn while a pointer is held.
        final Paint accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        accentPaint.setColor(accentColor);
        // The strip is barHeight (2 scaled units) tall and sits on the bottom edge.
        canvas.drawRect(0.f, getMeasuredHeight() - barHeight, getMeasuredWidth(), getMeasuredHeight(), accentPaint);
      }
      if (text != null) canvas.drawText(text, textOffset.x, offset + textOffset.y, textPaint);
    }
  }

  @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // The view's height doubles as the basis for the horizontal inset, so the side margin equals
    // the vertical margin: height 56 and text extent 24 give an inset of 16 and a baseline of 40
    // minus descent.
    final int paddingX = b - t;
    // Gravity is resolved only on the first layout and then cleared to Integer.MIN_VALUE, so later
    // layouts keep that alignment; any horizontal gravity other than RIGHT gives LEFT.
    if (Integer.MIN_VALUE != gravity) {
      final GravityResolver resolver = GravityResolver.create(this);
      switch (resolver.resolve(gravity) & Gravity.HORIZONTAL_GRAVITY_MASK) {
        case Gravity.RIGHT:
          textPaint.setTextAlign(Paint.Align.RIGHT);
          break;
        case Gravity.LEFT:
        default:
          textPaint.setTextAlign(Paint.Align.LEFT);
      }
      gravity = Integer.MIN_VALUE;
    }
    final float textExtent = textPaint.descent() - textPaint.ascent();
    textOffset.y = 0.5f * (paddingX + textExtent) - textPaint.descent();
    if (Paint.Align.LEFT == textPaint.getTextAlign()) {
      textOffset.x = 0.5f * (paddingX - textExtent);
      // Clamped so text taller than the view still starts at the left edge instead of a negative
      // x.
      if (textOffset.x < 0.f) textOffset.x = 0.f;
    } else {
      final int width = r - l;
      textOffset.x = width - 0.5f * (paddingX - textExtent);
      // Clamped the same way for right alignment, so x never goes past the width.
      if (textOffset.x > width) textOffset.x = width;
    }
  }

  private int gravity;

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    final int width = getDefaultSize(0x00ffffff, widthMeasureSpec);
    // EXACTLY takes the parent's size, AT_MOST only caps the resolved height, and UNSPECIFIED
    // keeps it.
    int height = actionBarSizing.resolveSize(minHeight);
    switch (MeasureSpec.getMode(heightMeasureSpec)) {
      case MeasureSpec.AT_MOST:
        if (MeasureSpec.getSize(heightMeasureSpec) < height) height = MeasureSpec.getSize(heightMeasureSpec);
        break;
      case MeasureSpec.EXACTLY:
        height = MeasureSpec.getSize(heightMeasureSpec);
    }
    setMeasuredDimension(width, height);
  }

  public void setText(String text) {
    this.text = text;
    // This always starts the fade-in, even for null text, which then leaves only the background
    // and strip visible.
    visibility.animateIn();
    invalidate();
  }
}
