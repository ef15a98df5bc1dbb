/*
 * Token-type codes for the preprocessor parser, indexing its _tokenNames array from EOF to QUERY.
 */
package com.raldaro.nitro.service.scripting.preprocessor;

public interface ScriptPPParserTokenTypes {
   int EOF = 1;
   int NULL_TREE_LOOKAHEAD = 3;
   int STRING = 4;
   int CHAR = 5;
   int AT = 6;
   int UNIDENT = 7;
   int NEWLINE = 8;
   int VARIABLE = 9;
   int POUND = 10;
   int QUERY = 11;
}
