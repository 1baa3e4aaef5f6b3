package org.callemex.ovo.input;

/**
 * Receives the final duration, in milliseconds, once an input finishes setting the timer.
 */
public interface TimeListener
{
   /**
    * The callback interface for setting a timer.
    * @param milliseconds The duration to set.
    */
   void onTimeSet( int milliseconds );
}
