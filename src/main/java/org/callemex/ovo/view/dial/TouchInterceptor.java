/*
 * Gets each container touch with its center; returning true consumes it.
 */
package org.callemex.ovo.view.dial;

import android.view.MotionEvent;

public interface TouchInterceptor {
  boolean intercept(MotionEvent event, float centerX, float centerY);
}
