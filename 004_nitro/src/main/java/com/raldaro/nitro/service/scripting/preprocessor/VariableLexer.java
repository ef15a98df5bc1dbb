package com.raldaro.nitro.service.scripting.preprocessor;

import antlr.CommonToken;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamIOException;

import java.io.IOException;
import java.io.Reader;

/**
 * Lexer of a variable directive for {@link VariableParser}: identifiers (letters, digits and '_')
 * give UNIDENT tokens and '%' gives PERCENT, so "name%format" yields UNIDENT PERCENT UNIDENT.
 */
public class VariableLexer implements TokenStream, VariableParserTokenTypes {
   private final Reader mInput;
   private int mNext;

   public VariableLexer(Reader input) {
      mInput = input;
      mNext = -2;
   }

   private int peek() throws IOException {
      if (mNext == -2) {
         mNext = mInput.read();
      }
      return mNext;
   }

   private void consume() {
      mNext = -2;
   }

   private static boolean isIdentChar(int c) {
      return c == '_' || Character.isLetterOrDigit((char) c);
   }

   public Token nextToken() throws TokenStreamException {
      try {
         int c = peek();
         if (c == -1) {
            return new CommonToken(Token.EOF_TYPE, "");
         }
         if (c == '%') {
            consume();
            return new CommonToken(PERCENT, "%");
         }
         if (isIdentChar(c)) {
            StringBuilder text = new StringBuilder();
            while (c != -1 && isIdentChar(c)) {
               text.append((char) c);
               consume();
               c = peek();
            }
            return new CommonToken(UNIDENT, text.toString());
         }
         consume();
         throw new TokenStreamException("Unexpected character '" + (char) c + "' in variable directive");
      } catch (IOException e) {
         throw new TokenStreamIOException(e);
      }
   }
}
