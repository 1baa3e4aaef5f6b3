/*
 * Draws a segment's whole text in its first color, centered on the given x. Color and CENTER
 * alignment are set once on the shared paint, so later changes to that paint also change this
 * output.
 */
package org.callemex.ovo.view.text;

import android.graphics.Canvas;
import android.graphics.Paint;

public final class SolidColorRenderer implements TextRenderer {
  private final Paint paint;
  private final Segment segment;

  public SolidColorRenderer(Segment segment, Paint paint) {
    this.segment = segment;
    this.paint = paint;
    paint.setColor(segment.colors[0]);
    paint.setTextAlign(Paint.Align.CENTER);
  }

  @Override public void draw(Canvas canvas, float positionX, float positionY) {
    canvas.drawText(segment.getText(), positionX, positionY, paint);
  }
}
