/*
 * Picks how the paused icon is built: layout inflation on Honeycomb and later, and direct
 * construction with a tint set in code on older platforms.
 */
package org.callemex.ovo.view.dial;

import android.content.Context;
import android.os.Build;

import org.callemex.ovo.view.icons.PausedIcon;

public abstract class PausedIconFactory {
  public static final PausedIconFactory forCurrentSdk() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
        ? new InflatingFactory()
        : new ProgrammaticFactory();
  }
  
  public abstract PausedIcon createIcon(Context context, int tintColor);
}
