/*
 * A time offset given as an amount of time rather than a calendar date.
 */
package com.raldaro.nitro.service.query.parser.ir;

public class RelativeTimeOffset implements TimeOffset {
   private TimeAmount mAmount;

   public RelativeTimeOffset(TimeAmount amount) {
      this.mAmount = amount;
   }

   public TimeAmount getAmount() {
      return this.mAmount;
   }
}
