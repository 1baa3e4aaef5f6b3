package org.callemex.ovo.input;

import android.os.Handler;
import android.os.Message;

/** Signals a listener when a time is being set. */
final class SetTimeHandler extends Handler
{
   private final TimeListener listener;

   /** Initializes a new instance SetTimeHandler. */
   public SetTimeHandler( TimeListener listener, Handler handler )
   {
      // Messages are delivered on the looper of the supplied handler, so the listener runs on that
      // thread.
      super( handler.getLooper() );
      this.listener = listener;
   }

   @Override
   public final void handleMessage( Message msg )
   {
      // Only message code 0 is used; TimeDial sends it with the time in arg1.
      if( msg.what == 0 )
      {
         this.listener.onTimeSet( msg.arg1 );
      }
   }
}
