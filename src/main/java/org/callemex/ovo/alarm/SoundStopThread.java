package org.callemex.ovo.alarm;

import android.media.MediaPlayer;

/** Releases a media player in a background thread. */
final class SoundStopThread extends Thread
{
   /**
    * The alarm argument is not kept; only the player is released.
    */
   private final MediaPlayer player;

   SoundStopThread( SoundAlarm alarm, String name, MediaPlayer player )
   {
      super( name );
      this.player = player;
   }

   @Override
   public final void run()
   {
      SoundAlarm.releasePlayer( this.player );
   }
}
