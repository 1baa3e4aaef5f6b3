/*
 * Draws a segment's text with positionX as its horizontal center and positionY as its baseline.
 */
package org.callemex.ovo.view.text;

import android.graphics.Canvas;

interface TextRenderer {
  void draw(Canvas canvas, float positionX, float positionY);
}
