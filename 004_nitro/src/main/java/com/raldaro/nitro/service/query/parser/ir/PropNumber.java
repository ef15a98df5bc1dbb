/*
 * A numeric literal operand that stores any Number as a double.
 */
package com.raldaro.nitro.service.query.parser.ir;

public class PropNumber extends PropLiteral {
   private Double mValue;

   public PropNumber(Number value) {
      // Converted to double, so an integer 5 renders as '5.0', and longs beyond 2^53 may lose
      // precision.
      this.mValue = value.doubleValue();
   }

   public Double getValue() {
      return this.mValue;
   }

   public String getText() {
      return this.mValue.toString();
   }
}
