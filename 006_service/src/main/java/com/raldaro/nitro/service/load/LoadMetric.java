/*
 * Holds one named load reading, plus a helper that maps a raw measurement onto the load range with
 * a flat, rising and flat curve.
 */
package com.raldaro.nitro.service.load;

public final class LoadMetric
{
   public static final double MIN_VALUE = 0.0;    // = unloaded
   public static final double MAX_VALUE = 1.0;    // = loaded

   private final String mName;
   private final double mValue;

   public LoadMetric(final String name, final double value)
   {
      mName = name;
      mValue = value;
   }

   public String getName()
   {
      return mName;
   }

   public double getValue()
   {
      return mValue;
   }

   public String toString()
   {
      return mName + " = " + mValue;
   }

   public static double slopedStep(final double arg,
                                   final double slopeStart,
                                   final double value1,
                                   final double slopeEnd,
                                   final double value2)
   {
      assert value1 >= 0.0;
      assert value1 <= 1.0;
      assert value2 >= 0.0;
      assert value2 <= 1.0;
      if (arg < slopeStart)
      {
         return value1;
      }
      else if (arg < slopeEnd)
      {
         // Linear interpolation between the two values, capped at 1.0; for example, arg 15 with
         // slopeStart 10, slopeEnd 20, value1 0.0 and value2 1.0 gives 0.0 + 1.0 / 10 * 5 = 0.5.
         return Math.min(value1 + ((value2 - value1) / (slopeEnd - slopeStart) * (arg - slopeStart)), 1.0);
      }
      else
      {
         return value2;
      }
   }
}
