package org.callemex.ovo.input;

import android.os.Handler;

/** Adjusts the remaining duration in steps, as driven by keys and trackball motion. */
public final class TimeDial implements TimeInput
{
   private final HandlerFactory handlerFactory;
   private SetTimeHandler       pendingHandler;
   /**
    * Undiscretized running time, in milliseconds, that each adjustment builds on; value holds the
    * rounded result.
    */
   private int                  rawTime;
   /** The current value of the dial, in milliseconds. */
   public int                   value;

   /** Initializes a new instance of TimeDial using the supplied handler as the delivery point. */
   public TimeDial( Handler handler )
   {
      this.handlerFactory = new HandlerFactory( handler );
   }

   /** Cancels any pending time-set message. */
   public final void cancelPending()
   {
      if( null != this.pendingHandler )
      {
         // Does nothing if begin was never called.
         this.pendingHandler.removeMessages( 0 );
      }
   }

   /**
    * Offsets the dial by an amount.
    * @param amount The amount to change the dial.
    * @return False if the change resolves to the current time.
    */
   public final boolean adjust( float amount )
   {
      // Requires begin to have run first, or pendingHandler is null. Removing the pending message
      // restarts the 750 ms commit delay on every step.
      this.pendingHandler.removeMessages( 0 );

      // Adjust the time from the drag. Use decreasing sensitivity for longer durations.
      final float ofs = ( this.rawTime > 600000 ? ( 64.0f + ( this.rawTime - 600000.0f ) / 30000.0f ) : this.rawTime > 180000 ? ( 36.0f + ( this.rawTime - 180000.0f ) / 15000.0f ) : ( this.rawTime / 5000.0f ) )
            + ( 2.0f * amount );
      // Reverses the same piecewise mapping from steps back to milliseconds. For example, 41 steps
      // gives 180000 + 5 * 15000 = 255000 ms.
      this.rawTime = ( ofs > 64.0f ) ? ( 600000 + (int) ( ( ofs - 64.0f ) * 30000.0f ) ) : ( ofs > 36.0f ) ? ( 180000 + (int) ( ( ofs - 36.0f ) * 15000.0f ) ) : (int) ( ofs * 5000.0f );

      // Discretize to match how we display the timer.
      final int discreteTime = ( this.rawTime < 0 ) ? 0 : ( this.rawTime > 3600000 ) ? 3600000 : ( this.rawTime > 600000 ) ? ( 30000 * Math
               .round( this.rawTime / 30000.0f ) ) : ( this.rawTime > 180000 ) ? ( 15000 * Math
               .round( this.rawTime / 15000.0f ) ) : ( 5000 * Math.round( this.rawTime / 5000.0f ) );

      // Commit the change.
      this.pendingHandler.sendMessageDelayed( this.pendingHandler.obtainMessage( 0, discreteTime, Integer.MIN_VALUE ), 750L );
      if( discreteTime != this.value )
      {
         this.value = discreteTime;
         return true;
      }
      return false;
   }

   /** Starts adjusting the timer against the supplied raw time. The adjustment is applied with <code>adjust</code>. */
   public final boolean begin( int rawTime, float originalOffset, TimeListener listener )
   {
      this.rawTime = rawTime;
      this.pendingHandler = this.handlerFactory.createHandler( listener );
      // The first adjustment arms the pending message, so the timer is later set even if adjust is
      // never called again.
      this.adjust( originalOffset );
      return true;
   }

}
