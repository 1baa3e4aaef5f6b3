/*
 * Reads the orientation value of the default display captured at construction, ignoring the view.
 * ScreenRotation.create uses it only before Froyo, where Display.getRotation is not available.
 */
package org.callemex.ovo.view;

import android.view.Display;
import android.view.View;
import android.view.WindowManager;

/**
 * Reads the rotation through the orientation of the default display.
 *
 */
final class LegacyScreenRotation extends ScreenRotation {

    private final Display display;

    public LegacyScreenRotation(WindowManager windowManager) {
        display = windowManager.getDefaultDisplay();
    }

    @SuppressWarnings("deprecation")
    @Override
    public final int getRotation(View view) {
        return display.getOrientation();
    }

}
