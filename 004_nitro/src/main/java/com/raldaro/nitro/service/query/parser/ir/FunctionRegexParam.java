/*
 * A string parameter that is also compiled as a regular expression, with its text shown between
 * slashes.
 */
package com.raldaro.nitro.service.query.parser.ir;

import java.util.List;
import java.util.regex.Pattern;

public class FunctionRegexParam extends FunctionStringParam {
   private Pattern mPattern;

   public FunctionRegexParam(String value) {
      this(value, true);
   }

   public FunctionRegexParam(String value, boolean toggle) {
      // Slash delimiters with no backslash escaping, so only '/' is escaped. An invalid pattern
      // makes Pattern.compile throw PatternSyntaxException, and construction fails.
      super(value, toggle, '/', false);
      this.mPattern = Pattern.compile(value);
   }

   public FunctionRegexParam(String value, boolean toggle, List<FunctionParam> params) {
      super(value, toggle, params, '/', false);
      this.mPattern = Pattern.compile(value);
   }

   public Pattern getPattern() {
      return this.mPattern;
   }
}
