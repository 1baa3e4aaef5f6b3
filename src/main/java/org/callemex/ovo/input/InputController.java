/*
 * Routes keys, trackball motion, dial touches, menu items, clicks and speech results to the
 * TimerController host. The active field records which TimeInput owns the current entry: null when
 * idle, the TimeDial for key and trackball steps, the KeypadEntry for typed digits, or a
 * DialPointer dragging the dial. Most handlers only start a new entry while it is null and clear
 * it once a time is committed. TimeDial commits later through onTimeSet, while keypad and touch
 * entries commit directly. Subclasses supply trackMotion and isSlowVelocity, which decide when a
 * drag vibrates.
 */
package org.callemex.ovo.input;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import org.callemex.ovo.R;
import org.callemex.ovo.TimerController;
import org.callemex.ovo.volume.parser.DurationParser;
import org.callemex.ovo.view.DensityScaler;
import org.callemex.ovo.view.dial.TouchInterceptor;
import org.callemex.ovo.view.icons.PausedIcon;
import org.callemex.ovo.view.icons.SetTimeByVoiceIcon;
import org.callemex.ovo.view.sweep.SweepListener;

/**
 * Provides control of the stopwatch using both touch devices and buttons.
 */
public abstract class InputController implements View.OnClickListener, TimeListener, VolumeLevelListener, SweepListener,
         TouchInterceptor
{
   /**
    * Creates a DialPointer the first time a touch pointer ID goes down.
    */
   private final DialPointerFactory      pointerFactory;
   /**
    * DialPointers keyed by pointer ID; entries are reused across gestures and never removed here.
    */
   private final SparseArray<DialPointer> pointers;
   private final TimeDial                dial;
   private final KeypadEntry             digitEntry;
   /**
    * The input owning the current entry, or null when idle; it is compared by identity with dial
    * and digitEntry and tested with instanceof for a DialPointer.
    */
   private TimeInput                     active;
   private final TimerController         host;
   /**
    * Created by init and stopped by cancel; it stays null until init runs, which cancel checks
    * for.
    */
   private VolumeMonitor                 volumeMonitor;
   /** The voice parser. */
   public DurationParser                 voiceParser;

   /**
    * Initializes an instance of InputController.
    * @param host The timer controller to drive.
    * @param pointerFactory Creates the pointers that track fingers on the dial.
    * @param dial The dial adjusted by keys and trackball motion.
    * @param digitEntry The keypad time entry.
    */
   protected InputController( TimerController host, DialPointerFactory pointerFactory, TimeDial dial,
            KeypadEntry digitEntry )
   {
      this.host = host;
      this.pointerFactory = pointerFactory;
      this.pointers = new SparseArray<DialPointer>( 4 );
      this.dial = dial;
      this.digitEntry = digitEntry;
   }

   /**
    * Creates a new InputController instance suited to the platform version.
    * @param host The timer controller to drive.
    */
   public static final InputController create( TimerController host, DialPointerFactory pointerFactory, TimeDial dial,
            KeypadEntry digitEntry, DensityScaler scaler )
   {
      // Devices at FROYO or later get the velocity-aware controller; older ones get the legacy
      // controller, whose isSlowVelocity always returns false.
      if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO )
      {
         return new VelocityInputController( host, pointerFactory, dial, digitEntry, scaler );
      }
      return new LegacyInputController( host, pointerFactory, dial, digitEntry );
   }

   /** Moves the hand. */
   private final boolean adjustBy( float total )
   {
      // Always returns true, so the key is reported as consumed even when a keypad or touch entry
      // is active and the step is ignored.
      boolean changed = false;
      if( this.active == this.dial )
      {
         changed = this.dial.adjust( total );
      }
      else if( this.active == null )
      {
         // The first step starts the dial from the host's remaining time and passes this
         // controller as listener, so the later onTimeSet clears active again.
         changed = this.dial.begin( this.host.getRemaining(), total, this );
         this.active = this.dial;
      }
      if( changed )
      {
         // Mode 5 and -128 are the values KeypadEntry uses for a complete entry with no pending
         // digit.
         this.host.showEntry( this.dial.value, (byte) 5, (byte) -128 );
      }
      return true;
   }
   
   /** Cancels a drag in progress on the dial. */
   public final void finishDrag()
   {
      // Only a touch drag can be cancelled here; keypad and dial entries are left in place.
      if( this.active instanceof DialPointer )
      {
         ( (DialPointer) this.active ).reset();
         this.host.pause();
         this.host.updateButtons();
         this.active = null;
      }
   }

   /*
    * Shows the mute on/off state.
    * @see org.callemex.ovo.input.VolumeLevelListener#onLevelChanged(byte)
    */
   @Override
   public final void onLevelChanged( byte newLevel )
   {
      // Levels 3 and 4 clear the message; any other level shows the mute status, muted only for
      // level 1.
      if( 3 == newLevel || 4 == newLevel )
      {
         this.host.clearMessage();
      }
      else
      {
         this.host.showMuteStatus( 1 == newLevel );
      }
   }

   /*
    * Sets the timer.
    * @see org.callemex.ovo.input.TimeListener#onTimeSet(int)
    */
   @Override
   public final void onTimeSet( int duration )
   {
      // Reached from the TimeDial's delayed message: a zero duration zeroes the timer instead of
      // starting a countdown.
      if( 0 == duration )
      {
         this.host.zeroTimer();
      }
      else
      {
         this.host.startCountdown( duration );
      }
      // Clearing active lets the next key, trackball step or drag start a fresh entry.
      this.active = null;
   }

   /**
    * Sets the timer from the results of a speech recognizer.
    */
   public final void onVoiceResult( Intent data )
   {
      // Get the list of interpretations provided to us.
      final ArrayList<String> interpretations = data.getStringArrayListExtra( RecognizerIntent.EXTRA_RESULTS );
      // Integer.MIN_VALUE is the value the code treats as no match, so it also marks that nothing
      // was found yet.
      int millis = Integer.MIN_VALUE;

      // Try to interpret what we're told as a duration.
      for( String interpretation : interpretations )
      {
         // Interpretations are tried in order, and the first one the parser accepts wins.
         millis = this.voiceParser.parse( interpretation );
         if( Integer.MIN_VALUE != millis )
         {
            Log.i( InputController.class
                     .getSimpleName(), new StringBuilder( 64 )
                     .append( "Succesfully interpreted \"" )
                     .append( interpretation )
                     .append( '\"' ).toString() );
            break;
         }
      }

      // Restart the timer or show a finished alert if the recognizer failed.
      if( Integer.MIN_VALUE != millis )
      {
         // Parsed durations are capped at 3600000 ms, one hour, the same ceiling TimeDial applies.
         if( millis > 3600000 )
         {
            millis = 3600000;
         }
         this.host.setDuration( millis );
      }
      else
      {
         // Only the first interpretation is logged when none could be parsed.
         Log.i( InputController.class
                  .getSimpleName(), new StringBuilder( 64 )
                  .append( "Failed to interpret \"" )
                  .append( interpretations.get( 0 ) )
                  .append( '\"' ).toString() );
         this.host.showUnrecognized();
      }
   }

   /**
    * Called when a key was pressed.
    * @return Whether the key was consumed by us.
    */
   public final boolean onKey( int keyCode, KeyEvent evt )
   {
      boolean handled = false;
      switch( keyCode )
      {
         // Play and pause style keys toggle the timer only when no entry is in progress;
         // cancelFinish runs before each action.
         case KeyEvent.KEYCODE_SPACE:
         case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
         case KeyEvent.KEYCODE_PROG_RED:
         case KeyEvent.KEYCODE_BUTTON_A:
            this.host.cancelFinish();
            if( null == this.active )
            {
               this.host.toggle();
            }
            handled = true;
            break;
         case KeyEvent.KEYCODE_PAGE_UP:
            this.host.cancelFinish();
            // TimeDial doubles the amount, so from 60000 ms a PAGE_UP gives 60000 / 5000 + 1 = 13
            // steps of 5000 ms, or 65000 ms.
            handled = this.adjustBy( 0.5f );
            break;
         case KeyEvent.KEYCODE_PAGE_DOWN:
            this.host.cancelFinish();
            handled = this.adjustBy( -0.5f );
            break;
         case KeyEvent.KEYCODE_M:
         case KeyEvent.KEYCODE_COMMA:
         case KeyEvent.KEYCODE_PERIOD:
         case KeyEvent.KEYCODE_SEMICOLON:
         {
            this.host.cancelFinish();
            final int newTime;
            // A separator opens a keypad entry only when idle; if the dial or a drag owns the
            // entry, the key is consumed and ignored.
            if( null == this.active )
            {
               this.active = this.digitEntry;
               this.host.getRemaining();
               newTime = this.digitEntry.pushSeparator();
               this.host.showEntry( newTime, this.digitEntry.entryMode, this.digitEntry.pendingDigit );
            }
            else if( this.digitEntry == this.active )
            {
               newTime = this.digitEntry.pushSeparator();
               this.host.showEntry( newTime, this.digitEntry.entryMode, this.digitEntry.pendingDigit );
            }
            handled = true;
            break;
         }
         case KeyEvent.KEYCODE_BACK:
         case KeyEvent.KEYCODE_DEL:
            this.host.cancelFinish();
            // Back and delete are consumed only while typing; otherwise handled stays false and
            // the key is left to the caller.
            if( this.digitEntry == this.active )
            {
               final int newTime = this.digitEntry.stepBack();
               // Removing the last digit leaves entryMode 0, which abandons the entry and pauses
               // the timer.
               if( 0 == this.digitEntry.entryMode )
               {
                  this.host.pause();
                  this.active = null;
               }
               else
               {
                  this.host
                  .showEntry( newTime, this.digitEntry.entryMode, this.digitEntry.pendingDigit );
               }
               handled = true;
            }
            break;
         case KeyEvent.KEYCODE_BUTTON_L1:
         case KeyEvent.KEYCODE_BUTTON_L2:
            this.host.cancelFinish();
            // L1 and R1 move the dial a full unit, L2 and R2 half a unit.
            handled = this.adjustBy( KeyEvent.KEYCODE_BUTTON_L1 == keyCode ? -1.0f : -0.5f );
            break;
         case KeyEvent.KEYCODE_BUTTON_R1:
         case KeyEvent.KEYCODE_BUTTON_R2:
            this.host.cancelFinish();
            handled = this.adjustBy( KeyEvent.KEYCODE_BUTTON_R1 == keyCode ? 1.0f : 0.5f );
            break;
         case KeyEvent.KEYCODE_CHANNEL_UP:
            this.host.cancelFinish();
            handled = this.adjustBy( 0.5f );
            break;
         case KeyEvent.KEYCODE_CHANNEL_DOWN:
            this.host.cancelFinish();
            handled = this.adjustBy( -0.5f );
            break;
         default:
         {
            final int unicodeChar = evt.getUnicodeChar();
            // The range test accepts only the characters '0' to '9', and only while idle or
            // already typing.
            if( ( '/' < unicodeChar && ':' > unicodeChar ) && ( ( this.digitEntry == this.active || null == this.active ) ) )
            {
               this.host.cancelFinish();
               final int newTime;
               if( null == this.active )
               {
                  this.active = this.digitEntry;
                  this.host.getRemaining();
               }
               newTime = this.digitEntry.pushDigit( (byte) ( unicodeChar - '0' ) );
               // Mode 5 means four digits are in: for keys 1, 2, 3, 0 the entry is (1*600 + 2*60 +
               // 3*10 + 0) * 1000 = 750000 ms, which is applied at once before the keypad is
               // reset.
               if( 5 == this.digitEntry.entryMode )
               {
                  if( 0 == newTime )
                  {
                     this.host.zeroTimer();
                  }
                  else
                  {
                     this.host.startCountdown( newTime );
                  }
                  this.digitEntry.reset();
                  this.active = null;
               }
               else
               {
                  this.host
                  .showEntry( newTime, this.digitEntry.entryMode, this.digitEntry.pendingDigit );
               }
               handled = true;
            }
            break;
         }
      }
      return handled;
   }

   /**
    * Handles trackball events: a press toggles the timer, movement adjusts the dial.
    * @param evt The event to handle.
    * @return Whether we handled the event.
    */
   public final boolean onTouch( MotionEvent evt )
   {
      this.host.cancelFinish();

      if( MotionEvent.ACTION_DOWN == evt.getAction() )
      {
         this.host.toggle();
      }
      else if( MotionEvent.ACTION_MOVE == evt.getAction() )
      {
         // Get the major axis of the event.
         final float x = evt.getX();
         // Negated so that upward trackball motion counts as positive, like motion to the right.
         final float y = -evt.getY();
         // Only the axis with the larger magnitude drives the dial.
         final float axisSample = Math.abs( x ) > Math.abs( y ) ? x : y;

         // Handle a natural tolerance of 10% in both directions.
         final float adjustment;
         // Readings within 0.1 of zero are ignored, and the rest is rescaled to start at zero: a
         // reading of 0.55 becomes (0.55 - 0.1) / 0.9 = 0.5.
         if( axisSample >= 0.1f )
         {
            adjustment = ( axisSample - 0.1f ) / 0.9f;
         }
         else if( axisSample <= -0.1f )
         {
            adjustment = ( axisSample + 0.1f ) / 0.9f;
         }
         else
         {
            adjustment = 0.0f;
         }

         // If there is motion, scroll the wheel.
         if( 0.0f != adjustment )
         {
            this.adjustBy( adjustment );
         }
      }

      return true;
   }
   
   /**
    * Move the clock in response to motion events.
    */
   @Override
   public final boolean intercept( MotionEvent evt, float centerX, float centerY )
   {
      DialPointer pointer;
      int pointerId;
      int x;
      int evtIndex;
      boolean handled = false;
      final int action = evt.getAction();
      switch( action & MotionEvent.ACTION_MASK )
      {
         case MotionEvent.ACTION_DOWN:
         case MotionEvent.ACTION_POINTER_DOWN:
            this.host.cancelFinish();
            this.host.stopAlarm();
            // For pointer-down actions the index of the changed pointer sits in the action's upper
            // bits; for ACTION_DOWN those bits are 0, giving index 0.
            evtIndex = ( action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT ) & 0xff;
            pointerId = evt.getPointerId( evtIndex );
            pointer = this.pointers.get( pointerId );
            if( null == pointer )
            {
               // A tracker is made the first time an ID goes down and is reused on later downs,
               // restarted by startTracking.
               this.pointers.put( pointerId, pointer = this.pointerFactory.createPointer( pointerId ) );
            }
            pointer.startTracking( evt.getX( evtIndex ), evt.getY( evtIndex ), centerX, centerY );
            this.trackMotion( evt );
            handled = true;
            break;
         case MotionEvent.ACTION_MOVE:
            if( null == this.active )
            {
               // With no entry in progress, the first tracked pointer to move beyond slop takes
               // over, seeded with the host's remaining time; pointers absent from this event are
               // skipped.
               for( x = 0; this.pointers.size() != x; ++x )
               {
                  pointer = this.pointers.valueAt( x );
                  evtIndex = evt.findPointerIndex( pointer.pointerId );
                  if( -1 != evtIndex )
                  {
                     if( pointer.isBeyondSlop( evt.getX( evtIndex ), evt.getY( evtIndex ) ) )
                     {
                        pointer.setBaseValue( this.host.getRemaining() );
                        this.active = pointer;
                        break;
                     }
                  }
               }
            }
            // The motion is recorded before the update so that isSlowVelocity sees this event.
            this.trackMotion( evt );
            if( this.active instanceof DialPointer )
            {
               pointer = (DialPointer) this.active;
               evtIndex = evt.findPointerIndex( pointer.pointerId );
               if( -1 != evtIndex )
               {
                  if( pointer.update( evt.getX( evtIndex ), evt.getY( evtIndex ), centerX, centerY ) )
                  {
                     this.host.showEntry( pointer.time, (byte) 5, (byte) -128 );
                     // Vibrates only when the time changed and the finger is moving slowly.
                     if( this.isSlowVelocity( pointer.pointerId ) )
                     {
                        this.host.vibrate();
                     }
                  }
                  // The dial is redrawn on every move of the active pointer, even when the
                  // discretized time did not change.
                  this.host.moveDial( pointer.anchorAngle, pointer.fraction, pointer.wrapped );
               }
            }
            handled = true;
            break;
         case MotionEvent.ACTION_UP:
         case MotionEvent.ACTION_POINTER_UP:
            evtIndex = ( action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT ) & 0xff;
            pointer = this.pointers.get( evt.getPointerId( evtIndex ) );
            // MIN_VALUE means the pointer never produced a time, as with a tap that stayed within
            // slop or a finger that never became active, so nothing is set.
            final int time = pointer.takeTime();
            if( Integer.MIN_VALUE == time )
            {
               handled = true;
               break;
            }
            // Set the new time.
            if( 0 == time )
            {
               this.host.zeroTimer();
            }
            else
            {
               this.host.startCountdown( time );
            }
            this.host.updateButtons();
            if( pointer == this.active )
            {
               this.active = null;
            }
            this.trackMotion( evt );
            return true;
      }
      return handled;
   }

   /**
    * Handles a press on the dial, toggling the timer when no input is active.
    */
   @Override
   public final void onPress()
   {
      this.host.cancelFinish();
      this.host.stopAlarm();
      // A press always stops a sounding alarm, but toggles the timer only while no entry is in
      // progress.
      if( null == this.active )
      {
         this.host.toggle();
      }
   }

   /**
    * Feeds a touch event to any velocity tracking; called on every down and move, and on an up
    * that set a time.
    */
   protected abstract void trackMotion( MotionEvent evt );

   /**
    * Reports whether the given pointer is moving slowly enough for a time change to vibrate.
    */
   protected abstract boolean isSlowVelocity( int pointerId );

   /**
    * Allows the controller to tear down some resources.
    */
   public void cancel()
   {
      if( null != this.volumeMonitor )
      {
         this.volumeMonitor.stop();
      }
      // Removes any pending TimeDial message so that onTimeSet does not fire after teardown.
      this.dial.cancelPending();
   }

   /**
    * Handles options menu selections.
    * @param id The ID of the selected menu item.
    * @return If the item was handled by this method.
    */
   public final boolean onMenuItem( int id )
   {
      this.host.cancelFinish();
      // Menu items are ignored while an entry is in progress, and the method returns false.
      if( null == this.active )
      {
         switch( id )
         {
            case R.id.set_time_by_voice_item:
               this.host.launchRecognizer();
               return true;
            case R.id.reuse_most_recently_set_time_item:
               this.host.reset();
               return true;
         }
      }
      return false;
   }

   /**
    * Clicks on any other view only call cancelFinish.
    */
   @Override
   public final void onClick( View button )
   {
      this.host.cancelFinish();
      if( button instanceof PausedIcon )
      {
         this.host.clearPause();
      }
      else if( button instanceof SetTimeByVoiceIcon )
      {
         this.host.launchRecognizer();
      }
   }

   /**
    * Initializes the input controller.
    */
   public final void init( Context context, SharedPreferences preferences, Handler dispatcher )
   {
      // Must run before cancel can stop volume monitoring; this controller receives the level
      // changes.
      this.volumeMonitor = new VolumeMonitor( context, preferences, this, dispatcher );
   }
}
