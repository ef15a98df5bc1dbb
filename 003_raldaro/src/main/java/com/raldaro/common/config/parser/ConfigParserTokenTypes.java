/*
 * Integer codes for every token kind the lexer and parser share. Each code is the index of its
 * display name in ConfigParser._tokenNames, so both must change together.
 */
package com.raldaro.common.config.parser;

public interface ConfigParserTokenTypes {
	/**
	 * Codes 0 and 2 are unused; their name slots hold "<0>" and "<2>".
	 */
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int ID = 4;
	int EQUALS = 5;
	int SEMICOLON = 6;
	int STRING_LITERAL = 7;
	int NUM_INT = 8;
	int NUM_LONG = 9;
	int NUM_FLOAT = 10;
	int NUM_DOUBLE = 11;
	int LITERAL_true = 12;
	int LITERAL_false = 13;
	int REGEXP_LITERAL = 14;
	int OPEN_PARENTHESIS = 15;
	int COMMA = 16;
	int CLOSE_PARENTHESIS = 17;
	int LITERAL_ClassList = 18;
	int LITERAL_MethodList = 19;
	int LITERAL_include = 20;
	int LITERAL_exclude = 21;
	int OPEN_BRACE = 22;
	int COLON = 23;
	int CLOSE_BRACE = 24;
	int DOT = 25;
	int STRING_ESC = 26;
	int HEX_DIGIT = 27;
	int DIGIT = 28;
	int SINGLE_QUOTE = 29;
	int DOUBLE_QUOTE = 30;
	int REGEXP_ESC = 31;
	int EXPONENT = 32;
	int FLOAT_SUFFIX = 33;
	int WHITESPACE = 34;
	int NEWLINE = 35;
	int SINGLE_LINE_COMENT = 36;
	int PERCENT = 37;
	int OPEN_BRACKET = 38;
	int CLOSE_BRACKET = 39;
	int ASTERISK = 40;
	int SWITCH = 41;
	int END_SWITCH = 42;
	int NULL = 43;
}
