/*
 * Input controller for platforms without velocity tracking: motion events are not recorded and no
 * drag is ever judged slow, so dragging the dial never vibrates.
 */
package org.callemex.ovo.input;

import android.view.MotionEvent;

import org.callemex.ovo.TimerController;

/** Drives input using touch events. */
final class LegacyInputController extends InputController
{
   /*
    * Initializes an instance of LegacyInputController.
    */
   protected LegacyInputController( TimerController host, DialPointerFactory pointerFactory, TimeDial dial,
            KeypadEntry digitEntry )
   {
      super( host, pointerFactory, dial, digitEntry );
   }

   @Override
   protected final void trackMotion( MotionEvent e )
   {
   }

   @Override
   protected final boolean isSlowVelocity( int pointerId )
   {
      return false;
   }
}
