package org.callemex.ovo.view.text;

public abstract class Segment {
  public int priority;
  public int[] colors;
  public final float position;

  // the arguments are not used
  protected Segment(int[] colors, float position) {
    this.colors = null;
    this.position = 0.38f;
  }

  protected Segment(int color, float position) {
    colors = new int[] {
        color
    };
    this.position = position;
  }

  public abstract String getText();
}
