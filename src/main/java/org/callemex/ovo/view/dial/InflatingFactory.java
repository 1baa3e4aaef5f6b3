/*
 * Builds the paused icon by inflating the paused_icon layout with no parent, so layout params come
 * when the caller adds it.
 */
package org.callemex.ovo.view.dial;

import android.content.Context;
import android.view.LayoutInflater;

import org.callemex.ovo.R;
import org.callemex.ovo.view.icons.PausedIcon;

final class InflatingFactory extends PausedIconFactory {
  @Override
  public final PausedIcon createIcon(Context context, int tintColor) {
    return (PausedIcon) ((LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE))
        .inflate(R.layout.paused_icon, null);
  }
}
