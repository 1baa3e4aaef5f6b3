/*
 * Told when a press starts inside the sweep view's central disc.
 */
package org.callemex.ovo.view.sweep;

public interface SweepListener {
  void onPress();
}
