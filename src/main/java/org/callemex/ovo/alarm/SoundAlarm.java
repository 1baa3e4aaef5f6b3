/*
 * Plays the chosen alarm sound, or the system alarm tone, looped on the alarm stream, and fades it
 * out when stopped. The one MediaPlayer is made in the constructor; start loads and plays it, and
 * stop hands it to releasePlayer and then drops the reference. A null player means finished:
 * currentState reports 2, and any later start or stop call does nothing.
 */
package org.callemex.ovo.alarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

/**
 * Alarm output that plays an looped audible sound.
 */
public class SoundAlarm implements AlarmOutput
{
   private MediaPlayer player;

   /** Fades out and releases a media player. */
   static final void releasePlayer( MediaPlayer player )
   {
      // The pre-decrement runs the body for i = 5 down to 1, so the volume steps through 1.0, 0.8,
      // 0.6, 0.4 and 0.2 with 100 ms at each, about half a second of fade before the player is
      // stopped.
      for( int i = 6; 0 != --i; )
      {
         final float level = i / 5.0f;
         player.setVolume( level, level );
         SystemClock.sleep( 100L );
      }
      player.stop();
      player.release();
   }

   /**
    * Initializes a new instance of SoundAlarm.
    */
   public SoundAlarm()
   {
      this.player = new MediaPlayer();
   }

   @Override
   public final int currentState()
   {
      return null == this.player ? 2 : 0;
   }

   /*
    * Starts the alarm.
    * @see org.callemex.ovo.alarm.AlarmOutput#start(android.content.SharedPreferences, android.content.Context)
    */
   @Override
   public void start( SharedPreferences options, Context context )
   {
      synchronized( this )
      {
         if( null != this.player )
         {

            // Determine which sound to play.
            final String soundUri = options.getString( "sound", "no-preference" );
            // The "no-preference" default, used when no sound was chosen, selects the system alarm
            // tone.
            final Uri alertSound = "no-preference".equals( soundUri ) ? Settings.System.DEFAULT_ALARM_ALERT_URI
                     : Uri.parse( soundUri );
            this.player.setAudioStreamType( AudioManager.STREAM_ALARM );

            // Load the preferred sound, falling back to the alarm tone if anything goes wrong.
            try
            {
               this.player.setDataSource( context, alertSound );
            }
            catch( Exception ex )
            {
               // A source that cannot be loaded falls back to the system alarm tone; if that also
               // fails, the player is released and nulled and the alarm stays silent.
               try
               {
                  this.player.setDataSource( context, Settings.System.DEFAULT_ALARM_ALERT_URI );
               }
               catch( Exception ex2 )
               {
                  Log.w( SoundAlarm.class.getSimpleName(), "The default sound could not be loaded", ex2 );
                  this.player.release();
                  this.player = null;
                  return;
               }
            }
            this.player.setLooping( true );

            // Prepare.
            try
            {
               this.player.prepare();
            }
            catch( Exception ex )
            {
               Log.w( SoundAlarm.class.getSimpleName(), "The sound could not be prepared for playing", ex );
               this.player.release();
               this.player = null;
               return;
            }
            this.player.setVolume( 1.0f, 1.0f );
            this.player.start();
         }
      }
   }

   /*
    * Stops the running alarm.
    * @see org.callemex.ovo.alarm.AlarmOutput#stop(boolean, boolean)
    */
   @Override
   public void stop( boolean off, boolean now )
   {
      synchronized( this )
      {
         if( null != this.player )
         {
            // With now set, the fade blocks the calling thread; otherwise a SoundStopThread runs
            // it so that stop returns at once.
            if( now )
            {
               releasePlayer( this.player );
            }
            else
            {
               new SoundStopThread( this, SoundAlarm.class.getSimpleName(), this.player ).start();
            }
            this.player = null;
         }
      }
   }
}
