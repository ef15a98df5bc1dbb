/*
 * The null literal operand, always rendered as '$null'.
 */
package com.raldaro.nitro.service.query.parser.ir;

public class PropNull extends PropLiteral {
   public String getText() {
      return "$null";
   }
}
