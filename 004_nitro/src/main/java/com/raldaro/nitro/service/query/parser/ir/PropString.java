/*
 * A string literal operand.
 */
package com.raldaro.nitro.service.query.parser.ir;

public class PropString extends PropLiteral {
   private String mValue;

   public PropString(String value) {
      this.mValue = value;
   }

   public String getValue() {
      return this.mValue;
   }

   public String getText() {
      StringBuilder sb = new StringBuilder();
      String value = this.getValue();
      // Code 39 is the single quote: values without one are wrapped in single quotes, and others
      // in double quotes, with no escaping.
      String quoteString = value.indexOf(39) == -1 ? "'" : "\"";
      sb.append(quoteString);
      sb.append(value);
      sb.append(quoteString);
      return sb.toString();
   }
}
