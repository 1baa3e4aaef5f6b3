/*
 * Input controller that feeds each tracked motion event into one VelocityTracker and treats a drag
 * as slow when its speed stays within a threshold converted by the DensityScaler.
 */
package org.callemex.ovo.input;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import org.callemex.ovo.TimerController;
import org.callemex.ovo.view.DensityScaler;

/** Drives input using touch events as well as knowledge of the velocity of those events. */
final class VelocityInputController extends InputController
{
   private final VelocityTracker velocityTracker;
   private final float           slowThreshold;

   /*
    * Initializes an instance of VelocityInputController.
    */
   protected VelocityInputController( TimerController host, DialPointerFactory pointerFactory, TimeDial dial,
            KeypadEntry digitEntry, DensityScaler scaler )
   {
      super( host, pointerFactory, dial, digitEntry );
      // Used as the slow limit, and doubled as the tracker's velocity cap.
      this.slowThreshold = scaler.toPixels( 120.0f, true );
      this.velocityTracker = VelocityTracker.obtain();
   }

   @Override
   protected final void trackMotion( MotionEvent evt )
   {
      this.velocityTracker.addMovement( evt );
   }

   @Override
   protected final boolean isSlowVelocity( int pointerId )
   {
      // Units of 1000 give pixels per second; capping at twice the threshold keeps the reading
      // bounded.
      this.velocityTracker.computeCurrentVelocity( 1000, this.slowThreshold * 2.0f );
      final float vx = this.velocityTracker.getXVelocity( pointerId );
      final float vy = this.velocityTracker.getYVelocity( pointerId );
      // Both components and the combined speed must stay within the threshold.
      return vx <= this.slowThreshold && vy <= this.slowThreshold && PointF.length( vx, vy ) <= this.slowThreshold;
   }

   @Override
   public final void cancel()
   {
      super.cancel();
      // The tracker is recycled here, so this controller must not handle motion after cancel.
      this.velocityTracker.recycle();
   }
}
