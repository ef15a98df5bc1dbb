/*
 * Joins two qualifiers with an operator, forming a tree whose text is built recursively from both
 * children.
 */
package com.raldaro.nitro.service.query.parser.ir;

public class CompoundQualifier extends AbstractQualifier {
   private AbstractQualifier mLHS;
   private AbstractQualifier mRHS;

   public CompoundQualifier(AbstractQualifier lhs, boolean applyNot, int operation, AbstractQualifier rhs) {
      super(applyNot, operation);
      this.mLHS = lhs;
      this.mRHS = rhs;
   }

   public AbstractQualifier getLHS() {
      return this.mLHS;
   }

   public AbstractQualifier getRHS() {
      return this.mRHS;
   }

   public String getText() {
      StringBuilder sb = new StringBuilder();
      // Each child is wrapped in parentheses, and a negated node wraps the whole in '!(...)', e.g.
      // '!((a) AND (b))'. Both children must be non-null or getText throws.
      if (this.isNegated()) {
         sb.append("!(");
      }

      sb.append("(");
      sb.append(this.getLHS().getText());
      sb.append(") ");
      sb.append(this.getOperatorText());
      sb.append(" (");
      sb.append(this.getRHS().getText());
      sb.append(")");
      if (this.isNegated()) {
         sb.append(")");
      }

      return sb.toString();
   }
}
