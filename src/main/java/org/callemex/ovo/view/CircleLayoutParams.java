/*
 * Carries each child's gravity and whether it pushes the circle; CircleLayout reads both while
 * measuring and laying out. For pushing children, the shrinking in CircleLayout uses the child's
 * fixed size measured from a corner of the layout. The constructor therefore logs warnings,
 * without throwing, when a side is WRAP_CONTENT or the gravity does not pin the child to a corner.
 */
package org.callemex.ovo.view;

import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;

/**
 * Layout parameters of the children of a {@link CircleLayout}.
 *
 */
public final class CircleLayoutParams extends ViewGroup.LayoutParams {

    public final int gravity;
    public final boolean pushesCircle;

    /**
     * @param pushesCircle Whether the child makes the circle smaller so that they don't overlap.
     *
     */
    public CircleLayoutParams(int width, int height, int gravity, boolean pushesCircle) {
        super(width, height);
        this.gravity = gravity;
        this.pushesCircle = pushesCircle;

        if (pushesCircle) {
            // The exception only supplies a stack trace to the log; construction carries on with
            // the given values.
            if (WRAP_CONTENT == width || WRAP_CONTENT == height) {
                Log.w(
                        CircleLayoutParams.class.getSimpleName(),
                        "Both the width and height must not equal WRAP_CONTENT when pushing the circle",
                        new IllegalArgumentException()
                );
            }

            // Only LEFT or RIGHT pass; centred gravity, or no horizontal gravity at all, logs a
            // warning.
            int gravityGroupA = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (Gravity.LEFT != gravityGroupA && Gravity.RIGHT != gravityGroupA) {
                Log.w(
                        CircleLayoutParams.class.getSimpleName(),
                        "The gravity is not supported when pushing the circle",
                        new IllegalArgumentException()
                );
            }
            // Likewise only TOP or BOTTOM pass; centred gravity, or no vertical gravity, logs a
            // warning.
            int gravityGroupB = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            if (Gravity.TOP != gravityGroupB && Gravity.BOTTOM != gravityGroupB) {
                Log.w(
                        CircleLayoutParams.class.getSimpleName(),
                        "The gravity is not supported when pushing the circle",
                        new IllegalArgumentException()
                );
            }
        }
    }

}
