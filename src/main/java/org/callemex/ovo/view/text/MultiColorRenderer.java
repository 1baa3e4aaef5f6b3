/*
 * Draws a segment's text one character at a time, cycling through its colors, centered on the
 * given x. The shared paint is set to LEFT alignment at construction and keeps it until another
 * renderer changes it.
 */
package org.callemex.ovo.view.text;

import android.graphics.Canvas;
import android.graphics.Paint;

public final class MultiColorRenderer implements TextRenderer {
  private final Paint paint;
  private final Segment segment;

  public MultiColorRenderer(Segment segment, Paint paint) {
    this.segment = segment;
    this.paint = paint;
    paint.setTextAlign(Paint.Align.LEFT);
  }

  @Override public void draw(Canvas canvas, float positionX, float positionY) {
    final Paint p = this.paint;
    final String text = segment.getText();
    final int length = text.length();
    // Starts half the full text width left of center, then advances by each character's own
    // measured width.
    float offset = positionX - 0.5f * p.measureText(text);
    for (int i = 0; length != i; ++i) {
      // Colors repeat by index: with 3 colors, the fifth character (i = 4) gets colors[1].
      final int color = segment.colors[i % segment.colors.length];
      p.setColor(color);
      canvas.drawText(text, i, i + 1, offset, positionY, p);
      offset += p.measureText(text, i, i + 1);
    }
  }
}
