package org.callemex.ovo.input;

import android.os.Handler;

/** Constructs SetTimeHandlers that notify the listener on the looper of the supplied handler. */
final class HandlerFactory
{
   private final Handler handler;

   /** Initializes a new instance of HandlerFactory. */
   public HandlerFactory( Handler handler )
   {
      this.handler = handler;
   }

   /* Creates a SetTimeHandler. */
   public final SetTimeHandler createHandler( TimeListener listener )
   {
      // Every call makes a new handler, so messages pending on an earlier one are not removed by
      // later cancels.
      return new SetTimeHandler( listener, this.handler );
   }

}
