/*
 * Token-type codes for the variable parser, indexing its _tokenNames array.
 */
package com.raldaro.nitro.service.scripting.preprocessor;

public interface VariableParserTokenTypes {
   int EOF = 1;
   int NULL_TREE_LOOKAHEAD = 3;
   int UNIDENT = 4;
   int PERCENT = 5;
}
