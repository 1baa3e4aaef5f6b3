/*
 * Carries the midpoint of an animated move and its direction, so a caller can tell when the value
 * has passed halfway.
 */
package org.callemex.ovo.view.text;

public final class Target {
  public boolean forward;
  public float position;
}
