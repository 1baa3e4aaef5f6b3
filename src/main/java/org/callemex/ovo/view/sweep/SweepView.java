/*
 * Draws a sector in three stacked shades whose angle follows the seconds passed to setProgress,
 * with a round hole cut in the middle and a fading ripple behind it. setRadius must come before
 * setOffset, because setOffset builds the three bounding rectangles and the shadow gradient from
 * the current radius and skips that work when the center is unchanged. Touch handling tracks one
 * pointer that goes down inside a central disc: it tells the listener, gives feedback, starts the
 * ripple, and consumes that pointer's down and up.
 */
package org.callemex.ovo.view.sweep;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;

import org.callemex.common.AlphaFader;
import org.callemex.common.helpers.AlarmSignatureHelper;
import org.callemex.ovo.view.BaseRadialView;

public final class SweepView extends BaseRadialView {
  private final Paint ringPaint;
  private final Paint shadowPaint;
  private final Paint highlightPaint;
  private final Paint clearPaint;
  
  private AlphaFader ripple;
  
  private final RectF outerRect;
  private final RectF middleRect;
  private final RectF innerRect;
  
  private float centerX;
  private float centerY;
  private int activePointerId;
  private int startAngle;
  private float sweepAngle;
  
  public SweepListener listener;
  
  public SweepView(Context context, int ringColor, int rippleColor) {
    super(context);
    clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    
    ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // The ring is forced fully opaque, whatever alpha ringColor carried.
    ringPaint.setColor(0xFF000000 | ringColor);
    
    shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    highlightPaint.setColor(Color.WHITE);
    
    Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // The ripple starts with zero alpha, so onDraw skips it until the fader changes that alpha.
    ripplePaint.setColor(0x00FFFFFF & rippleColor);
    ripple = new AlphaFader(ripplePaint, this);
    
    outerRect = new RectF();
    middleRect = new RectF();
    innerRect = new RectF();
    
    // Integer.MIN_VALUE marks that no pointer is pressing.
    activePointerId = Integer.MIN_VALUE;
  }
  
  @Override
  public final void setOffset(float x, float y) {
    if(centerX != x || centerY != y) {
      centerX = x;
      centerY = y;
      
      final float outerRadius = radius;
      outerRect.set(x - outerRadius, y - outerRadius, x + outerRadius, y + outerRadius);
      
      final float shadowRadius = 0.844f * outerRadius;
      middleRect.set(x - shadowRadius, y - shadowRadius, x + shadowRadius, y + shadowRadius);
      
      final float highlightRadius = 0.732f * outerRadius;
      innerRect.set(x - highlightRadius, y - highlightRadius,
          x + highlightRadius, y + highlightRadius);
      
      // The shadow goes from black at 0x1F alpha at the top to 0x0F at the bottom of the middle
      // rectangle.
      shadowPaint.setShader(new LinearGradient(0, middleRect.top, 0, middleRect.bottom,
          0x1F000000, 0x0F000000, Shader.TileMode.CLAMP));
    }
  }
  
  @Override
  public final void setRadius(float radius, int startAngle) {
    super.setRadius(radius, startAngle);
    this.startAngle = startAngle;
  }
  
  public final void setProgress(int secondsRemaining) {
    // The angle is 360 degrees times the factor durationToFactor gives for the time in
    // milliseconds.
    sweepAngle = (float)(360.0 * AlarmSignatureHelper.durationToFactor(1000 * secondsRemaining));
    invalidate();
  }
  
  @Override
  public final boolean dispatchTouchEvent(MotionEvent event) {
    final int action = event.getAction();
    switch(action & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_POINTER_DOWN: {
        if(Integer.MIN_VALUE != activePointerId) {
          // ignore further pointers while one is pressing
          break;
        }
        // For ACTION_DOWN the index bits are zero, so the first pointer is used.
        final int actionIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        
        final float x = event.getX(actionIndex) - centerX;
        final float y = event.getY(actionIndex) - centerY;
        
        final float swipeRadius = radius * 0.47334403f;
        // The square test rejects far points before the square root in PointF.length. With radius
        // 200 the disc radius is about 94.7, so the point (80, 60) passes the square but, at
        // distance 100, is not a press.
        if(x < swipeRadius && x > -swipeRadius && y < swipeRadius && y > -swipeRadius
            && PointF.length(x, y) < swipeRadius) {
          if(null != listener) {
            listener.onPress();
          }
          activePointerId = event.getPointerId(actionIndex);
          performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
          playSoundEffect(SoundEffectConstants.CLICK);
          
          ripple.fade(127, 0x00, 450.0);
          invalidate();
          
          return true;
        }
        break;
      }
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_POINTER_UP: {
        final int actionIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        
        // Only the pressing pointer's lift is consumed and frees the press; other lifts go on to
        // the children.
        if(activePointerId == event.getPointerId(actionIndex)) {
          activePointerId = Integer.MIN_VALUE;
          return true;
        }
        break;
      }
      case MotionEvent.ACTION_CANCEL:
        // The gesture went to a parent, so the pressing pointer will see no up.
        activePointerId = Integer.MIN_VALUE;
        break;
    }
    
    return super.dispatchTouchEvent(event);
  }
  
  @Override
  protected final void onDraw(Canvas canvas) {
    final Paint ripplePaint = ripple.getPaint();
    if(ripplePaint.getAlpha() != 0) {
      final float rippleRadius = 0.5f * 1.161344f * radius;
      canvas.drawCircle(centerX, centerY, rippleRadius, ripplePaint);
    }
    
    // The ripple is drawn before this layer, and drawing into a separate layer keeps the CLEAR
    // circle from erasing the ripple and anything below it; only the sector's own pixels are cut.
    canvas.saveLayer(0, 0, getMeasuredWidth(), getMeasuredHeight(), null, 30);
    
    if(sweepAngle < 359.99f) {
      canvas.drawArc(outerRect, startAngle, sweepAngle, true, ringPaint);
      
      canvas.drawArc(middleRect, startAngle, sweepAngle, true, shadowPaint);
      
      canvas.drawArc(innerRect, startAngle, sweepAngle, true, highlightPaint);
    } else {
      canvas.drawCircle(centerX, centerY, radius, ringPaint);
      
      canvas.drawCircle(centerX, centerY, radius * 0.844f, shadowPaint);
      
      canvas.drawCircle(centerX, centerY, radius * 0.732f, highlightPaint);
    }
    
    // With radius 100, the visible bands are the ring color from 84.4 to 100, the ring color under
    // the shadow from 73.2 to 84.4, white from 68.8 to 73.2, and clear inside 68.8.
    canvas.drawCircle(centerX, centerY, radius * 0.688f, clearPaint);
    canvas.restore();
  }
}
