/*
 * Base for function parameters that carry a toggle flag and nested sub-parameters, which are
 * rendered as text recursively.
 */
package com.raldaro.nitro.service.query.parser.ir;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class FunctionParam {
   /**
    * False means the parameter is rendered with a leading '!'.
    */
   private boolean mToggle;
   private List<FunctionParam> mParams;

   public FunctionParam(List<FunctionParam> params, boolean toggle) {
      this.mParams = params;
      this.mToggle = toggle;
   }

   public FunctionParam(List<FunctionParam> params) {
      this(params, true);
   }

   public FunctionParam(boolean toggle) {
      // Parameters built without a list get an empty one, not null.
      this(new ArrayList(0), toggle);
   }

   public FunctionParam() {
      this(true);
   }

   public boolean getToggle() {
      return this.mToggle;
   }

   public List<FunctionParam> getParams() {
      return this.mParams;
   }

   public abstract String getText();

   /**
    * Emits '!' when the toggle is off, then the base text, then ':' plus each nested parameter's
    * text; e.g. toggle false, base 'x' and one child 'y' give '!x:y'. A null base text is skipped.
    */
   protected String getText(String baseText) {
      StringBuilder sb = new StringBuilder();
      if (!this.getToggle()) {
         sb.append('!');
      }

      if (baseText != null) {
         sb.append(baseText);
      }

      List<FunctionParam> params = this.getParams();
      if (params != null && !params.isEmpty()) {
         Iterator<FunctionParam> it = params.iterator();

         while(it.hasNext()) {
            FunctionParam p = it.next();
            sb.append(':');
            sb.append(p.getText());
         }
      }

      return sb.toString();
   }
}
