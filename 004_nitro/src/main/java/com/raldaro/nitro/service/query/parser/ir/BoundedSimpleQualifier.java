/*
 * A simple qualifier that also carries an integer bound, shown after the operator with a caret.
 */
package com.raldaro.nitro.service.query.parser.ir;

public class BoundedSimpleQualifier extends SimpleQualifier {
   private int mBound;

   public BoundedSimpleQualifier(QualifierOperand lhs, boolean applyNot, int op, int bound, QualifierOperand rhs) {
      super(lhs, applyNot, op, rhs);
      this.mBound = bound;
   }

   public int getBound() {
      return this.mBound;
   }

   public String getOperatorText() {
      StringBuilder sb = new StringBuilder();
      sb.append(super.getOperatorText());
      sb.append("^");
      // -1 prints as 'inf', so CONTAINS with bound 3 renders 'CONTAINS^3' and with -1 renders
      // 'CONTAINS^inf'.
      if (this.mBound == -1) {
         sb.append("inf");
      } else {
         sb.append(this.mBound);
      }

      return sb.toString();
   }
}
