/*
 * LL(1) parser that reads a variable name and an optional format from a lexer's tokens and stores
 * both on a ScriptPPVariable. Its type codes come from VariableParserTokenTypes.
 */
package com.raldaro.nitro.service.scripting.preprocessor;

import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;

public class VariableParser extends LLkParser implements VariableParserTokenTypes {
   protected VariableParser(TokenBuffer tokenBuf, int k) {
      super(tokenBuf, k);
      this.tokenNames = _tokenNames;
   }

   public VariableParser(TokenBuffer tokenBuf) {
      this(tokenBuf, 1);
   }

   protected VariableParser(TokenStream lexer, int k) {
      super(lexer, k);
      this.tokenNames = _tokenNames;
   }

   public VariableParser(TokenStream lexer) {
      this(lexer, 1);
   }

   public VariableParser(ParserSharedInputState state) {
      super(state, 1);
      this.tokenNames = _tokenNames;
   }

   /**
    * Expects UNIDENT, then either EOF or a suffix. setVariable and setFormat run only after both
    * parts match, so a failed parse changes nothing, and the format is set to null when there is
    * no suffix.
    */
   public final void stream(ScriptPPVariable arg) throws RecognitionException, TokenStreamException {
      Token s1 = null;
      String suff = null;
      s1 = this.LT(1);
      this.match(4);
      switch(this.LA(1)) {
      case 1:
         break;
      case 5:
         suff = this.suffix();
         break;
      default:
         throw new NoViableAltException(this.LT(1), this.getFilename());
      }

      arg.setVariable(s1.getText());
      arg.setFormat(suff);
   }

   /**
    * Consumes PERCENT and then UNIDENT, and returns only the identifier's text.
    */
   public final String suffix() throws RecognitionException, TokenStreamException {
      String text = null;
      Token s2 = null;
      this.match(5);
      s2 = this.LT(1);
      this.match(4);
      text = s2.getText();
      return text;
   }

   /**
    * Indexed by token-type code, with placeholder names for the unused codes 0 and 2.
    */
   public static final String[] _tokenNames = new String[]{"<0>", "EOF", "<2>", "NULL_TREE_LOOKAHEAD", "UNIDENT", "PERCENT"};
}
