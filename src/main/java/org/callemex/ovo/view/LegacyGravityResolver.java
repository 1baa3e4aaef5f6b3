package org.callemex.ovo.view;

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
        // Keeps the absolute horizontal and vertical bits, so relative start and end flags are
        // dropped.
        return gravity & 0x77;
    }

}
