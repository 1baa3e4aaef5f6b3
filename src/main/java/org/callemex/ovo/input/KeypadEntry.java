package org.callemex.ovo.input;

/** Interprets keypad button presses as a time. */
public final class KeypadEntry implements TimeInput
{
   /**
    * Digits are in order tens of minutes, minutes, tens of seconds, seconds: "1234" is 12:34.
    */
   private byte[]  digits;
   private byte    digitCount;
   public byte     pendingDigit;
   public byte     entryMode;
   /**
    * Set when a synthetic leading 0 was inserted, so one step back clears the whole entry.
    */
   private boolean hasLeadingZero;

   /**
    * Initializes a new instance of KeypadEntry.
    */
   public KeypadEntry()
   {
      this.digits = new byte[ 4 ];
      this.reset();
   }

   /** Returns the timer value represented by the key presses. */
   private final int computeMillis()
   {
      int millis;
      switch( this.digitCount )
      {
         case 1:
            this.entryMode = 1;
            millis = this.digits[0] * 600000;
            break;
         case 2:
            // Keeps mode 3, set by a separator, instead of downgrading it to 2.
            if( 2 != this.entryMode && 3 != this.entryMode )
            {
               this.entryMode = 2;
            }
            millis = this.digits[0] * 600000 + this.digits[1] * 60000;
            break;
         case 3:
            this.entryMode = 4;
            millis = this.digits[0] * 600000 + this.digits[1] * 60000 + this.digits[2] * 10000;
            break;
         default:
            this.entryMode = 5;
            // For example, digits 1,2,3,4 give (600 + 120 + 30 + 4) * 1000 = 754000 ms.
            millis = ( this.digits[0] * 600 + this.digits[1] * 60 + this.digits[2] * 10 + this.digits[3] ) * 1000;
            break;
      }
      return millis;
   }

   /**
    * Removes a digit.
    * @return The time value this entry represents, or 0 when the entry was cleared.
    */
   public final int stepBack()
   {
      this.pendingDigit = -128;
      // Removing the only real digit after a synthetic leading 0 clears the entry.
      if( 0 == --this.digitCount || ( 1 == this.digitCount && this.hasLeadingZero ) )
      {
         this.hasLeadingZero = false;
         this.entryMode = 0;
         this.digitCount = 0;
         return 0;
      }
      return this.computeMillis();
   }

   /**
    * Adds a digit to the entry. Ignores digits instead dropping to seconds entry when appropriate.
    * @param digitValue A single digit from 0 to 9.
    * @return The time value this entry represents.
    */
   public final int pushDigit( byte digitValue )
   {
      this.pendingDigit = -128;
      // After a leading 6 (60 minutes), only zeros are accepted; other digits are held as
      // pendingDigit.
      if( 0 == this.digitCount || 6 != this.digits[0] || 0 == digitValue )
      {
         switch( this.digitCount )
         {
            case 0:
            case 2:
               // Tens positions take 0 to 5, plus 6 as the first digit.
               if( digitValue < 6 || ( 6 == digitValue && 0 == this.digitCount ) )
               {
                  this.digits[digitCount++] = digitValue;
               }
               else if( 0 == this.digitCount )
               {
                  // A first digit of 7 to 9 becomes a single minutes digit after a synthetic 0.
                  // For example, 7 becomes 07.
                  this.hasLeadingZero = true;
                  this.digits[0] = 0;
                  this.digits[1] = digitValue;
                  this.digitCount = 2;
               }
               else
               {
                  // A tens-of-seconds digit above 5 is not stored; it is only reported as pending.
                  this.pendingDigit = digitValue;
               }
               break;
            case 1:
            case 3:
               this.digits[digitCount++] = digitValue;
               break;
         }
      }
      else
      {
         this.pendingDigit = digitValue;
      }
      return this.computeMillis();
   }

   /** Pushes a separator. */
   public final int pushSeparator()
   {
      this.pendingDigit = -128;
      switch( this.digitCount )
      {
         // Falls through: one digit is shifted to the minutes position (5 becomes 05) and then
         // takes mode 3 like the two-digit case.
         case 1:
            this.digits[1] = this.digits[0];
            this.digits[0] = 0;
            this.digitCount = 2;
         case 2:
            this.entryMode = 3;
            break;
         case 0:
            // A separator with no digits starts the entry at 00 minutes.
            this.hasLeadingZero = true;
            this.digits[0] = this.digits[1] = 0;
            this.digitCount = 2;
            break;
      }
      return this.computeMillis();
   }

   /** Completely resets the entry. */
   public final void reset()
   {
      // pendingDigit -128 means no held digit.
      this.digitCount = this.entryMode = 0;
      this.pendingDigit = -128;
      this.hasLeadingZero = false;
   }
}
