/*
 * Recursive-descent parser on ANTLR's LLkParser that uses one token of lookahead to turn a token
 * stream into a linked ScriptPPToken chain. stream parses the whole input and requires EOF after
 * it. tokenList links symbols right-recursively, and symbol maps each token type to a chain node.
 * Type codes come from ScriptPPParserTokenTypes, and _tokenNames gives their names.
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

public class ScriptPPParser extends LLkParser implements ScriptPPParserTokenTypes {
   protected ScriptPPParser(TokenBuffer tokenBuf, int k) {
      super(tokenBuf, k);
      this.tokenNames = _tokenNames;
   }

   public ScriptPPParser(TokenBuffer tokenBuf) {
      this(tokenBuf, 1);
   }

   protected ScriptPPParser(TokenStream lexer, int k) {
      super(lexer, k);
      this.tokenNames = _tokenNames;
   }

   public ScriptPPParser(TokenStream lexer) {
      this(lexer, 1);
   }

   public ScriptPPParser(ParserSharedInputState state) {
      super(state, 1);
      this.tokenNames = _tokenNames;
   }

   public final ScriptPPToken stream() throws RecognitionException, TokenStreamException {
      ScriptPPToken head = null;
      head = this.tokenList();
      // Type 1 is EOF, so any token left after the list causes a mismatch error.
      this.match(1);
      return head;
   }

   public final ScriptPPToken tokenList() throws RecognitionException, TokenStreamException {
      ScriptPPToken tail = null;
      // Each call consumes one symbol and recurses while the next type is 4 to 11, so recursion
      // depth grows with the token count. At EOF the tail stays null, which ends the chain.
      ScriptPPToken head = this.symbol();
      switch(this.LA(1)) {
      case 1:
         break;
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
         tail = this.tokenList();
         break;
      default:
         // Any other type has no matching rule. Empty input fails earlier, in symbol, because at
         // least one symbol is required.
         throw new NoViableAltException(this.LT(1), this.getFilename());
      }

      head.setNext(tail);
      return head;
   }

   public final ScriptPPToken symbol() throws RecognitionException, TokenStreamException {
      ScriptPPToken token = null;
      Token s1 = null;
      Token s2 = null;
      Token s3 = null;
      Token s4 = null;
      Token s5 = null;
      Token s6 = null;
      Token s7 = null;
      Token s8 = null;
      // VARIABLE (9) becomes a ScriptPPVariable and QUERY (11) a ScriptPPQuery. Every other type,
      // including POUND and NEWLINE, becomes a text token carrying the lexer token's text.
      switch(this.LA(1)) {
      case 4:
         s1 = this.LT(1);
         this.match(4);
         token = new ScriptPPText(s1.getText());
         break;
      case 5:
         s2 = this.LT(1);
         this.match(5);
         token = new ScriptPPText(s2.getText());
         break;
      case 6:
         s3 = this.LT(1);
         this.match(6);
         token = new ScriptPPText(s3.getText());
         break;
      case 7:
         s4 = this.LT(1);
         this.match(7);
         token = new ScriptPPText(s4.getText());
         break;
      case 8:
         s5 = this.LT(1);
         this.match(8);
         token = new ScriptPPText(s5.getText());
         break;
      case 9:
         s6 = this.LT(1);
         this.match(9);
         token = new ScriptPPVariable(s6.getText());
         break;
      case 10:
         s7 = this.LT(1);
         this.match(10);
         token = new ScriptPPText(s7.getText());
         break;
      case 11:
         s8 = this.LT(1);
         this.match(11);
         token = new ScriptPPQuery(s8.getText());
         break;
      default:
         throw new NoViableAltException(this.LT(1), this.getFilename());
      }

      return token;
   }

   /**
    * Indexed by token-type code, with placeholder names for the unused codes 0 and 2.
    */
   public static final String[] _tokenNames = new String[]{"<0>", "EOF", "<2>", "NULL_TREE_LOOKAHEAD", "STRING", "CHAR", "AT", "UNIDENT", "NEWLINE", "VARIABLE", "POUND", "QUERY"};
}
