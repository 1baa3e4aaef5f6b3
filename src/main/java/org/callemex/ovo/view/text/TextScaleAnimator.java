/*
 * Drives the text scale with a spring whose eased moves overshoot, caching the last value read.
 * animateTo starts from that cached value, so getValue (called from onDraw) or jumpTo must keep it
 * current. It returns a reused Target holding the move's midpoint and direction.
 */
package org.callemex.ovo.view.text;

import android.view.View;

import org.callemex.common.SpringAnimator;
import org.callemex.common.helpers.OvershootInterpolator;

public final class TextScaleAnimator extends SpringAnimator {
  private final Target result;
  /**
   * Cached copy of the spring value, starting at 0 while the spring itself starts at NaN.
   */
  private float value;

  public TextScaleAnimator(View target) {
    super(target, Double.NaN);
    result = new Target();
  }

  public float getValue() {
    return value = (float) spring.getValue();
  }

  public Target animateTo(final float position) {
    // Normalization is the distance to travel; when it is 0 the residual becomes infinite and no
    // tension is needed.
    float normalization = value - position;
    if (normalization < 0.f) {
      normalization = -normalization;
    }
    final double tension;
    // the easing's tension is derived from the distance to travel
    final double residual = 0.008 / normalization;
    if (residual <= 0.0 || Double.isInfinite(residual)) {
      tension = 0.0;
    } else {
      final double base = 1.0 + residual;
      final double q1 = base * base;
      final double q2 = q1 * base;
      final double root = Math.pow(Math.sqrt(q2 - 2.0 * q1 + base) * 8.0 + (27.0 * q2 - 45.0 * q1) + 17.0 * base + 1.0,
          1.0 / 3.0);
      tension = residual * 2.25 + (0.75 * root - (base * 810.0 + q1 * -729.0 - 81.0) / (108.0 * root));
    }
    // The third argument is 2.4 times the distance, for example 0.96 for a move of 0.4.
    spring.animateEased(value, position, 2.4 * normalization, new OvershootInterpolator(tension));
    // From 1.0 to 0.6 this gives position 0.8 and forward false.
    result.position = 0.5f * (value + position);
    result.forward = position >= value;
    return result;
  }

  public void jumpTo(float position) {
    // Updating the cache too means the next animateTo starts from this position even if no draw
    // has happened in between.
    value = position;
    spring.setValue(position);
  }
}
