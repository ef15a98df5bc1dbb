/*
 * Token for literal text, identified by code 1, which matches ScriptPPToken.sText.
 */
package com.raldaro.nitro.service.scripting.preprocessor;

public class ScriptPPText extends ScriptPPToken {
   public ScriptPPText(String value) {
      super(value);
   }

   public int getCode() {
      return 1;
   }
}
