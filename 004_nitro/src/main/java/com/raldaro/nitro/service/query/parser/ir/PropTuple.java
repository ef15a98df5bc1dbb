/*
 * A tuple operand made of function parameters, rendered as '$type(...)', with a reversed copy of
 * its members built on first request.
 */
package com.raldaro.nitro.service.query.parser.ir;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PropTuple implements QualifierOperand {
   private List<FunctionParam> mMembers;
   /**
    * Null until getReversedFunctionParams fills it.
    */
   private List<FunctionParam> mReversedParams;

   public PropTuple(List<FunctionParam> members) {
      this.mMembers = members;
      this.mReversedParams = null;
   }

   public List<FunctionParam> getMembers() {
      return this.mMembers;
   }

   public String getText() {
      StringBuilder sb = new StringBuilder();
      sb.append("$");
      sb.append("type");
      sb.append("(");
      Iterator fpit = this.getMembers().iterator();
      if (fpit.hasNext()) {
         FunctionParam p = (FunctionParam)fpit.next();
         // The first member is shown with its regex text if it is a regex parameter, otherwise as
         // its unquoted extended value, and any other parameter type there causes a
         // ClassCastException. Later members use their normal quoted text.
         if (p instanceof FunctionRegexParam) {
            sb.append(p.getText());
         } else {
            sb.append(((FunctionStringParam)p).getExtendedValue());
         }
      }

      while(fpit.hasNext()) {
         sb.append(", ");
         sb.append(((FunctionParam)fpit.next()).getText());
      }

      sb.append(")");
      return sb.toString();
   }

   /**
    * Synchronized so concurrent first calls build the list only once; the same list is returned
    * each time and reflects the members at the first call.
    */
   public synchronized List<FunctionParam> getReversedFunctionParams() {
      if (this.mReversedParams == null) {
         this.mReversedParams = new ArrayList(this.mMembers.size());
         this.reverseLoad(this.mMembers.iterator());
      }

      return this.mReversedParams;
   }

   /**
    * Recurses to the end before adding, so members a, b, c are added as c, b, a; the recursion
    * depth equals the member count.
    */
   private void reverseLoad(Iterator<FunctionParam> fpit) {
      if (fpit.hasNext()) {
         FunctionParam fp = fpit.next();
         this.reverseLoad(fpit);
         this.mReversedParams.add(fp);
      }
   }
}
