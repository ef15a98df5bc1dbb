/*
 * Names the integer token-type codes EOF, NULL_TREE_LOOKAHEAD, UNIDENT and COLON as interface
 * constants.
 */
package com.raldaro.nitro.service.scripting.preprocessor;

public interface QueryParserTokenTypes {
	public final static int EOF = 1;
	public final static int NULL_TREE_LOOKAHEAD = 3;
	public final static int UNIDENT = 4;
	public final static int COLON = 5;
}
