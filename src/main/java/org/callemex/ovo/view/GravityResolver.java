package org.callemex.ovo.view;

import android.os.Build;
import android.view.View;

/**
 * Resolves relative gravity to absolute gravity, in the way the platform version supports.
 *
 */
public abstract class GravityResolver {

    /**
     * Creates the implementation that fits the platform version.
     */
    public static final GravityResolver create(View layout) {
        // Layout directions exist only from Jelly Bean MR1; older platforms fall back to the
        // legacy resolver.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ?
                new LayoutDirectionGravityResolver(layout) : new LegacyGravityResolver();
    }

    /**
     * Returns the absolute horizontal and vertical gravity.
     */
    public abstract int resolve(int gravity);

}
