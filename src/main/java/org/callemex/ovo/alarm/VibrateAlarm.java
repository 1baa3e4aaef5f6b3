package org.callemex.ovo.alarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;

/** Finishes the timer by vibrating on and off. */
public final class VibrateAlarm implements AlarmOutput
{
   /**
    * Once set, stopped is never cleared, so an alarm that has been stopped cannot be started
    * again.
    */
   private boolean   stopped;
   private Vibrator  vibrator;

   /*
    * Gets the current alarm state.
    * @see org.callemex.ovo.alarm.AlarmOutput#currentState()
    */
   @Override
   public final int currentState()
   {
      return this.stopped ? 2 : 0;
   }

   /*
    * Starts the alarm.
    * @see org.callemex.ovo.alarm.AlarmOutput#start(android.content.SharedPreferences, android.content.Context)
    */
   @Override
   public final void start( SharedPreferences options, Context context )
   {
      synchronized( this )
      {
         if( !this.stopped )
         {
            // Start vibrating.
            this.vibrator = (Vibrator) context.getSystemService( Context.VIBRATOR_SERVICE );
            // Repeats 400 ms off and 600 ms on; index 0 loops the pattern until cancel.
            this.vibrator.vibrate( new long[] { 400L, 600L }, 0 );
            this.stopped = false;
         }
      }
   }

   /*
    * Stops the alarm.
    * @see org.callemex.ovo.alarm.AlarmOutput#stop(boolean, boolean)
    */
   @Override
   public final void stop( boolean off, boolean now )
   {
      synchronized( this )
      {
         // The vibrator is null if stop runs before start; stopped is still set so a later start
         // does nothing.
         if( null != this.vibrator )
         {
            this.vibrator.cancel();
         }
         this.stopped = true;
      }
   }

}
