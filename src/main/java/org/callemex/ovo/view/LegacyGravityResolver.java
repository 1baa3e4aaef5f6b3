/*
 * Keeps only the horizontal and vertical gravity bits, dropping the relative flag, so START and
 * END read as LEFT and RIGHT.
 */
package org.callemex.ovo.view;

import android.view.Gravity;

/**
 * Resolves gravity on platforms without layout directions.
 *
 */
final class LegacyGravityResolver extends GravityResolver {
    LegacyGravityResolver() {
        super();
    }

    @Override
    public final int resolve(int gravity) {
        return gravity & (Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.VERTICAL_GRAVITY_MASK);
    }

}
