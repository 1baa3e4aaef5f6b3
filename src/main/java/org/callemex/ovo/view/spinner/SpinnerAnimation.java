/*
 * Wraps a spring that starts at 0 as a one-shot progress value: start animates it from 0 to 1 with
 * 4.8 as the third argument, reset puts it straight back to 0, and getProgress reads it as a
 * float.
 */
package org.callemex.ovo.view.spinner;

import android.view.View;

import org.callemex.common.SpringAnimator;

public final class SpinnerAnimation extends SpringAnimator {
  public SpinnerAnimation(View target) {
    super(target, 0.0);
  }

  public float getProgress() {
    return (float) spring.getValue();
  }

  public void start() {
    spring.animate(0.0, 1.0, 4.8);
  }

  public void reset() {
    spring.setValue(0.0);
  }
}
