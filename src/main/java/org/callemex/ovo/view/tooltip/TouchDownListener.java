/*
 * Called by TooltipView when a pointer goes down while no other pointer is being tracked.
 */
package org.callemex.ovo.view.tooltip;

public interface TouchDownListener {
  void onTouchDown();
}
