/*
 * A parameter holding a raw string value plus a quoted, escaped text form built once at
 * construction.
 */
package com.raldaro.nitro.service.query.parser.ir;

import java.util.List;

public class FunctionStringParam extends FunctionParam {
   private String mValue;
   /**
    * Delimited and escaped form of mValue, computed by initText.
    */
   private String mText;

   public FunctionStringParam(String value) {
      this(value, true);
   }

   public FunctionStringParam(String value, boolean toggle) {
      this(value, toggle, '\'', true);
   }

   public FunctionStringParam(String value, boolean toggle, List<FunctionParam> params) {
      this(value, toggle, params, '\'', true);
   }

   protected FunctionStringParam(String value, boolean toggle, char delim, boolean injectEscapes) {
      super(toggle);
      this.mValue = value;
      this.initText(delim, injectEscapes);
   }

   protected FunctionStringParam(String value, boolean toggle, List<FunctionParam> params, char delim, boolean injectEscapes) {
      super(params, toggle);
      this.mValue = value;
      this.initText(delim, injectEscapes);
   }

   public String getValue() {
      return this.mValue;
   }

   /**
    * Raw value with the toggle and nested parameters, but without quoting.
    */
   public String getExtendedValue() {
      return this.getText(this.mValue);
   }

   public String getText() {
      return this.getText(this.mText);
   }

   /**
    * Wraps the value in delim and puts a backslash before each delim, and before each backslash
    * when injectEscapes is set; e.g. it's with a quote delimiter gives 'it\'s'. Constructors call
    * this after mValue is set, and a null value throws.
    */
   protected void initText(char delim, boolean injectEscapes) {
      StringBuilder sb = (new StringBuilder()).append(delim);
      String value = this.getValue();

      for(int i = 0; i < value.length(); ++i) {
         char c = value.charAt(i);
         if (c == delim || injectEscapes && c == '\\') {
            sb.append('\\');
         }

         sb.append(c);
      }

      sb.append(delim);
      this.mText = sb.toString();
   }
}
