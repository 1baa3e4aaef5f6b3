package org.callemex.ovo.view;

/**
 * A view that is placed relative to the circle of its parent.
 *
 */
public interface Positionable {

    /**
     * Called by the {@link CircleLayout} with the radius of the circle and the angle offset that
     * follows from the screen rotation.
     *
     */
    void setRadius(float radius, int offset);

    /**
     * Called by the {@link CircleLayout} with the center of the circle relative to the view.
     */
    void setOffset(float centerX, float centerY);

}
