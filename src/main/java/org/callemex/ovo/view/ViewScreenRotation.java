package org.callemex.ovo.view;

import android.annotation.SuppressLint;
import android.view.View;

/**
 * Reads the rotation of the display the view is shown on.
 *
 */
final class ViewScreenRotation extends ScreenRotation {
    ViewScreenRotation() {
        super();
    }

    @SuppressLint("NewApi")
    @Override
    public final int getRotation(View view) {
        // getDisplay returns null while the view is not attached, so this must run only on an
        // attached view.
        return view.getDisplay().getRotation();
    }

}
