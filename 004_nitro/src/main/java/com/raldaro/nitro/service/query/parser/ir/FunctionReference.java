/*
 * Names a function together with its parameter list.
 */
package com.raldaro.nitro.service.query.parser.ir;

import java.util.List;

public class FunctionReference {
   private String mFunctionName;
   private List<FunctionParam> mParams;

   /**
    * Without parameters the list is null rather than empty, so callers of getFunctionParams must
    * check for null.
    */
   public FunctionReference(String functionName) {
      this(functionName, (List)null);
   }

   public FunctionReference(String functionName, List<FunctionParam> params) {
      this.mFunctionName = functionName;
      this.mParams = params;
   }

   public String getFunctionName() {
      return this.mFunctionName;
   }

   public List<FunctionParam> getFunctionParams() {
      return this.mParams;
   }
}
