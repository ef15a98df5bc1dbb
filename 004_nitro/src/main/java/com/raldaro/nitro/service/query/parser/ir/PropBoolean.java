/*
 * A boolean literal operand whose text is 'true' or 'false'.
 */
package com.raldaro.nitro.service.query.parser.ir;

public class PropBoolean extends PropLiteral {
   private Boolean mValue;

   public PropBoolean(Boolean value) {
      this.mValue = value;
   }

   public Boolean getValue() {
      return this.mValue;
   }

   /**
    * A null value throws NullPointerException here.
    */
   public String getText() {
      return this.getValue().toString();
   }
}
