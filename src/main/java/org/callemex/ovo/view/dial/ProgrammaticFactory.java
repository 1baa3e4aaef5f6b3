/*
 * Builds the paused icon in code and applies the tint color directly, for platforms older than
 * Honeycomb.
 */
package org.callemex.ovo.view.dial;

import android.content.Context;

import org.callemex.ovo.view.icons.PausedIcon;

final class ProgrammaticFactory extends PausedIconFactory {
  @Override
  public final PausedIcon createIcon(Context context, int tintColor) {
    final PausedIcon pausedIcon = new PausedIcon(context);
    pausedIcon.setTintColor(tintColor);
    return pausedIcon;
  }
}
