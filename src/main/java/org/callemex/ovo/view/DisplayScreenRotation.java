/*
 * Reads the rotation from the default display captured at construction, ignoring the view passed
 * in. ScreenRotation.create uses it from Froyo up to before Jelly Bean MR1.
 */
package org.callemex.ovo.view;

import android.view.Display;
import android.view.View;
import android.view.WindowManager;

/**
 * Reads the rotation of the default display.
 *
 */
final class DisplayScreenRotation extends ScreenRotation {

    private final Display display;

    public DisplayScreenRotation(WindowManager windowManager) {
        display = windowManager.getDefaultDisplay();
    }

    @SuppressWarnings("deprecation")
    @Override
    public final int getRotation(View view) {
        return display.getRotation();
    }

}
