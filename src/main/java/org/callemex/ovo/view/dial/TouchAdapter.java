/*
 * Passes every touch on the container to a TouchInterceptor along with the container's current
 * center. The interceptor's answer becomes onTouch's result, so true consumes the event.
 */
package org.callemex.ovo.view.dial;

import android.view.MotionEvent;
import android.view.View;

final class TouchAdapter implements View.OnTouchListener {
  private ClockController controller;
  private final TouchInterceptor interceptor;
  
  public TouchAdapter(ClockController controller, TouchInterceptor interceptor) {
    this.controller = controller;
    this.interceptor = interceptor;
  }
  
  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    return interceptor.intercept(event, controller.container.centerX,
        controller.container.centerY);
  }
}
