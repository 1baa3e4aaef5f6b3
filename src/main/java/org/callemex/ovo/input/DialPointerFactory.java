package org.callemex.ovo.input;

import android.view.ViewConfiguration;

/** Constructs DialPointers. */
public final class DialPointerFactory
{
   private final float slop;

   /** Initializes a new instance of DialPointerFactory. */
   public DialPointerFactory( ViewConfiguration configuration )
   {
      // The threshold is twice the platform touch slop, so a drag must move farther before it
      // takes over the dial.
      this.slop = configuration.getScaledTouchSlop() * 2.0f;
   }

   /**
    * Creates a dial pointer.
    * @param pointerId The pointer's ID.
    */
   public final DialPointer createPointer( int pointerId )
   {
      return new DialPointer( this.slop, pointerId );
   }
}
