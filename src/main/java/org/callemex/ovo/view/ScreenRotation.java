package org.callemex.ovo.view;

import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Reads the rotation of the screen, in the way the platform version supports.
 *
 */
public abstract class ScreenRotation {

    /**
     * Creates the implementation that fits the platform version.
     */
    public static final ScreenRotation create(WindowManager wm) {
        // Chooses the newest way available: the view's own display from Jelly Bean MR1, display
        // rotation from Froyo, orientation before that.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ?
                new ViewScreenRotation() :
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ?
                        new DisplayScreenRotation(wm) :
                        new LegacyScreenRotation(wm);
    }

    /**
     * Returns the rotation of the screen the view is shown on.
     *
     */
    public abstract int getRotation(View view);

}
