package org.callemex.ovo.input;

import android.graphics.PointF;

import org.callemex.common.helpers.AlarmSignatureHelper;

/** Interprets fingers tracking the dial as a time. */
public final class DialPointer implements TimeInput
{
   private final float slop;
   private double      prevAngle;
   public int          time;
   public double       anchorAngle;
   private PointF      downPoint;
   private double      accumulated;
   public double       fraction;
   private double      baseFraction;
   public final int    pointerId;
   public boolean      wrapped;

   /**
    * Initializes a new instance of DialPointer.
    * @param slop The movement slop of the hardware.
    * @param pointerId The ID of the pointer being tracked.
    */
   public DialPointer( float slop, int pointerId )
   {
      this.slop = slop;
      this.pointerId = pointerId;
      // Integer.MIN_VALUE means no time has been chosen yet.
      this.time = Integer.MIN_VALUE;
   }

   /**
    * Gets the angle of a point around an axis.
    * @param x The horizontal coordinate in reference frame.
    * @param y The vertical coordinate in reference frame.
    * @param axisX The horizontal coordinate of the axis.
    * @param axisY The vertical coordinate of the axis.
    * @return The angle from 0 to 1, measured clockwise, 0.5 being straight up.
    */
   private static double angleOf( float x, float y, float axisX, float axisY )
   {
      // The arguments are arranged so that 0 is straight down and the angle grows clockwise,
      // giving 0.5 at the top.
      final double absoluteAngle = Math.atan2( x - axisX, axisY - y );
      return ( 1.0 + absoluteAngle / Math.PI ) / 2.0;
   }

   /** Resets the tracking state of this tracker. */
   public final void reset()
   {
      this.downPoint = null;
      this.time = Integer.MIN_VALUE;
   }
   
   /** Starts tracking. */
   public final void startTracking( float x, float y, float centerX, float centerY )
   {
      this.prevAngle = this.anchorAngle = DialPointer.angleOf( x, y, centerX, centerY );
      this.downPoint = new PointF( x, y );
      this.accumulated = 0;
   }

   /** Sets the base value. */
   public final void setBaseValue( int millis )
   {
      // The base is the dial position of the remaining time; drag offsets are added to it.
      this.baseFraction = AlarmSignatureHelper.durationToFactor( millis );
   }

   /** Returns whether the input exceeds the movement slop. */
   public final boolean isBeyondSlop( float x, float y )
   {
      boolean overSlop = false;
      if( null != this.downPoint )
      {
         final float deltaX = x - this.downPoint.x;
         final float deltaY = y - this.downPoint.y;
         // The per-axis checks catch most moves cheaply; the length check decides diagonals.
         overSlop = deltaX > this.slop || deltaX < -this.slop || deltaY > this.slop
            || deltaY < -this.slop || PointF.length( deltaX, deltaY ) > this.slop;
      }
      return overSlop;
   }

   /** Returns the time if set, clearing internal state so no future tracking is done in this instance. */
   public final int takeTime()
   {
      this.downPoint = null;
      final int time = this.time;
      this.time = Integer.MIN_VALUE;
      // Clearing the time makes a second takeTime report MIN_VALUE.
      return time;
   }

   /**
    * Offsets the dial by an amount.
    * @param x The horizontal coordinate of the touch in the reference frame.
    * @param y The vertical coordinate of the touch in the reference frame.
    * @param axisX The horizontal coordinate of the axis of rotation.
    * @param axisY The vertical coordinate of the axis of rotation.
    * @return False if the change resolves to the current time.
    */
   public final boolean update( float x, float y, float axisX, float axisY )
   {
      final double angle = DialPointer.angleOf( x, y, axisX, axisY );
      double difference = this.prevAngle - angle;
      this.prevAngle = angle;
      difference = -difference;
      // Wraps the step across the 0/1 seam into -0.5 through 0.5, so crossing the bottom does not
      // count as a full turn.
      if( difference > 0.5 )
      {
         difference -= 1.0;
      }
      else if( difference < -0.5 )
      {
         difference += 1.0;
      }
      this.accumulated += difference;

      // One full turn moves the position by 0.345. The result is clamped to the 0 to 1 range, and
      // wrapped records when the clamp applied.
      this.fraction = this.accumulated * 0.345 + this.baseFraction;
      if( this.fraction > 1.0 )
      {
         this.fraction = 1.0 - this.baseFraction;
         this.wrapped = true;
      }
      else if( this.fraction < 0.0 )
      {
         this.fraction = -this.baseFraction;
         this.wrapped = true;
      }
      else
      {
         // From here on, fraction holds the offset from the base rather than the absolute
         // position.
         this.fraction -= this.baseFraction;
         this.wrapped = false;
      }

      // Map the position on the dial to a time, using a separate cube root curve for each half.
      final double position = this.fraction + this.baseFraction;
      final double cubeRoot;
      final int rawTime;
      if( position >= 0.5 )
      {
         cubeRoot = Math.pow( Math.sqrt( position * ( 1.779431702648083E94 * position - 3.52032660037491E94 )
                  + 1.7412115788435515E94 ) + ( 1.3339534109735928E47 * position + -1.3195088267009195E47 ),
                  0.3333333333333333 );
         rawTime = (int) Math.round( cubeRoot * 5.307015153094208e-10 + ( 3.1846153846153854E06 - 5.445510790971386E20
                  / cubeRoot ) );
      }
      else
      {
         cubeRoot = Math.pow( Math.sqrt( position * ( 3.1502080668661965E77 * position + -2.8600522736323733E77 )
                  + 6.820342463960878E76 ) + ( 5.612671437796975E38 * position + -2.5478529300433894E38 ),
                  0.3333333333333333 );
         rawTime = (int) Math.round( cubeRoot * 8.226721601106361e-08 + ( 507301.0 - 1.223297479447706E18 / cubeRoot ) );
      }

      // Discretize to match how we display the timer.
      final int discreteTime = ( rawTime > 1000 && rawTime < 5000 ) ? 5000
               : ( rawTime > 2400000 ) ? ( 300000 * Math.round( rawTime / 300000.0f ) )
                        : ( rawTime > 1800000 ) ? ( 150000 * Math.round( rawTime / 150000.0f ) )
                                 : ( rawTime > 900000 ) ? ( 60000 * Math.round( rawTime / 60000.0f ) )
                                          : ( rawTime > 300000 ) ? ( 30000 * Math.round( rawTime / 30000.0f ) )
                                                   : ( rawTime > 60000 ) ? ( 10000 * Math
                                                            .round( rawTime / 10000.0f ) )
                                                            : ( 5000 * Math.round( rawTime / 5000.0f ) );

      // Commit the change.
      this.fraction /= 0.345;
      if( discreteTime != this.time )
      {
         this.time = discreteTime;
         return true;
      }
      return false;
   }
}
