package org.callemex.ovo.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import org.callemex.common.helpers.AlarmStateHolder;

/**
 * An alarm output decorator that notifies a listener when the screen turns on or off or the user unlocks the device.
 */
public final class ScreenStateReceiver extends BroadcastReceiver implements AlarmOutput
{
   /**
    * Every call is forwarded to this output; the receiver only adds the broadcast registration
    * around it.
    */
   private final AlarmOutput           delegate;
   private final AlarmStateHolder      listener;
   private Context                     context;
   private boolean                     registered;

   /**
    * Initializes a new instance of screen state receiver.
    * @param delegate The underlying alarm output.
    * @param listener The alarm state holder to notify of screen changes.
    * @param context The context to use for receiving broadcasts.
    */
   public ScreenStateReceiver( AlarmOutput delegate, AlarmStateHolder listener, Context context )
   {
      this.delegate = delegate;
      this.listener = listener;
      this.context = context;
   }

   @Override
   public final int currentState()
   {
      return delegate.currentState();
   }

   @Override
   public final void start( SharedPreferences options, Context context )
   {
      delegate.start( options, context );
      synchronized( this )
      {
         // The registered flag makes repeated starts register only once. A null context means stop
         // has already run, so a start after stop registers nothing.
         if( !registered && this.context != null )
         {
            final IntentFilter filter = new IntentFilter( Intent.ACTION_SCREEN_ON );
            filter.addAction( Intent.ACTION_SCREEN_OFF );
            filter.addAction( Intent.ACTION_USER_PRESENT );
            // The receiver registers itself, so it stays reachable through the context until
            // unregistered in stop.
            this.context.registerReceiver( this, filter );
            this.registered = true;
         }
      }
   }

   @Override
   public final void stop( boolean off, boolean now )
   {
      this.delegate.stop( off, now );
      synchronized( this )
      {
         if( this.registered )
         {
            this.context.unregisterReceiver( this );
            this.registered = false;
            // Dropping the context after unregistering means a later start cannot register again.
            this.context = null;
         }
      }
   }

   @Override
   public final void onReceive( Context context, Intent intent )
   {
      // Screen on, screen off and user present all raise the same change, so the intent is not
      // inspected.
      this.listener.applyChange( true, false );
   }

}
