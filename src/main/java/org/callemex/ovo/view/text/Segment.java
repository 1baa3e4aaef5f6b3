/*
 * Holds a priority, a color list and a fixed scale position for text supplied by subclasses. The
 * one-color constructor wraps the color in a one-element array, which selects the solid renderer.
 */
package org.callemex.ovo.view.text;

public abstract class Segment {
  public int priority;
  public int[] colors;
  public final float position;

  protected Segment(int[] colors, float position) {
    this.colors = colors;
    this.position = position;
  }

  protected Segment(int color, float position) {
    colors = new int[] {
        color
    };
    this.position = position;
  }

  public abstract String getText();
}
