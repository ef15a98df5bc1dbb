/*
 * Parses a token stream of `name = value;` assignments into a SequencedHashMap, using ANTLR's
 * LL(k) parser with three tokens of lookahead by default. properties loops over property, which
 * reads an identifier, '=', a value and ';', and rejects a name that was already assigned. value
 * looks at the next token and hands off to the reader for strings, numbers, booleans, regular
 * expressions, parenthesized lists, ClassList/MethodList pattern lists or brace maps. Lists and
 * maps call value for their elements, so values can nest to any depth. Runtime failures while
 * converting numbers, regexps or pattern lists are rethrown as WrappingRecognitionException
 * carrying the token's file, line and column.
 */
package com.raldaro.common.config.parser;

import com.raldaro.common.util.ClassList;
import com.raldaro.common.util.MethodList;
import com.raldaro.common.util.PatternList;
import com.raldaro.common.util.SequencedHashMap;
import com.raldaro.common.util.regexp.Regexp;
import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/* A grammar of a simple config language. */


public class ConfigParser extends LLkParser
       implements ConfigParserTokenTypes
 {

/**
 * Setting tokenNames lets error messages show display names such as "an identifier" instead of raw
 * token codes.
 */
protected ConfigParser(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = _tokenNames;
}

/**
 * Uses three tokens of lookahead; the rules here test at most LA(2).
 */
public ConfigParser(TokenBuffer tokenBuf) {
  this(tokenBuf,3);
}

protected ConfigParser(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
}

public ConfigParser(TokenStream lexer) {
  this(lexer,3);
}

public ConfigParser(ParserSharedInputState state) {
  super(state,3);
  tokenNames = _tokenNames;
}

	/**
	 * The loop runs while the next token is an identifier, so empty input yields an empty map. The
	 * final EOF match makes any trailing tokens an error instead of ignoring them.
	 */
	public final Map  properties() throws RecognitionException, TokenStreamException {
		Map r;
		
		r = new SequencedHashMap();
		
		
		{
		_loop3:
		do {
			if ((LA(1)==ID)) {
				property(r);
			}
			else {
				break _loop3;
			}
			
		} while (true);
		}
		match(Token.EOF_TYPE);
		return r;
	}
	
	
	/**
	 * The value is parsed before the duplicate check, and the entry is stored before ';' is
	 * matched. So a missing semicolon throws after the map already holds the entry.
	 */
	public final void property(
		Map  m
	) throws RecognitionException, TokenStreamException {
		
		Token  n = null;
		Object  v = null;
		
		n = LT(1);
		match(ID);
		match(EQUALS);
		v=value();
		
		// For "a = 1; a = 2;" the second assignment throws, reporting the file, line and column of
		// its own name token.
		if (m.containsKey(n.getText())) {
			throw new DuplicatePropertyException(n.getText(),n.getFilename(),n.getLine(),n.getColumn());
		}
		m.put(n.getText(),v);
		
		
		match(SEMICOLON);
	}
	
	
	/**
	 * One case per token that can start a value. Any other token ends in NoViableAltException
	 * naming that token and the file.
	 */
	public final Object  value() throws RecognitionException, TokenStreamException {
		Object r=null;
		
		
		switch ( LA(1)) {
		case STRING_LITERAL:
		{
			r=stringValue();
			break;
		}
		case NUM_INT:
		case NUM_LONG:
		case NUM_FLOAT:
		case NUM_DOUBLE:
		{
			r=numberValue();
			break;
		}
		case LITERAL_true:
		case LITERAL_false:
		{
			r=booleanValue();
			break;
		}
		case REGEXP_LITERAL:
		{
			r=regexpValue();
			break;
		}
		case OPEN_PARENTHESIS:
		{
			r=listValue();
			break;
		}
		case LITERAL_ClassList:
		case LITERAL_MethodList:
		{
			r=patternListValue();
			break;
		}
		case OPEN_BRACE:
		{
			r=mapValue();
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return r;
	}
	
	
	public final String  stringValue() throws RecognitionException, TokenStreamException {
		String r;
		
		Token  t = null;
		t = LT(1);
		match(STRING_LITERAL);
		r = t.getText();
		return r;
	}
	
	
	/**
	 * Reads the literal text of the token and converts it by kind. Hex needs a 0x or 0X prefix;
	 * octal needs a leading 0 followed by more digits. For example "0x1F" gives 31 and "017" gives
	 * 15, while "0" stays decimal 0 because its length is 1.
	 */
	public final Number  numberValue() throws RecognitionException, TokenStreamException {
		Number r;
		
		Token  i = null;
		Token  l = null;
		Token  f = null;
		Token  d = null;
		
		r = null;
		int radix = 10;
		String s;
		char suffix;
		
		try {      // for error handling
			switch ( LA(1)) {
			case NUM_INT:
			{
				i = LT(1);
				match(NUM_INT);
				
				s = i.getText();
				
				if (s.startsWith("0x") || s.startsWith("0X")) {
				  s = s.substring(2);
				  radix = 16;
				} else if (s.charAt(0) == '0' && s.length() > 1) {
				  s = s.substring(1);
				  radix = 8;
				}
				
				// An out-of-range text such as "2147483648" makes Integer.valueOf throw
				// NumberFormatException, which the catch below rewraps with the token's position.
				r = Integer.valueOf(s, radix);
				
				break;
			}
			case NUM_LONG:
			{
				l = LT(1);
				match(NUM_LONG);
				
				s = l.getText();

				// Strip the suffix first so that "0L" is not taken for an octal prefix
				suffix = s.charAt(s.length() - 1);
				if (suffix == 'l' || suffix == 'L') {
          s = s.substring(0, s.length() - 1);
        }

				// After the suffix is stripped, "010L" becomes "010" and is read as octal 8L. "0L"
				// becomes "0" and stays decimal.
				if (s.startsWith("0x") || s.startsWith("0X")) {
				  s = s.substring(2);
				  radix = 16;
				} else if (s.charAt(0) == '0' && s.length() > 1) {
				  s = s.substring(1);
				  radix = 8;
				}
        
        r = Long.valueOf(s, radix);
				
				break;
			}
			case NUM_FLOAT:
			{
				f = LT(1);
				match(NUM_FLOAT);
				
				s = f.getText();
				
				suffix = s.charAt(s.length() - 1);
        if (suffix == 'f' || suffix == 'F') {
          s = s.substring(0, s.length() - 1);
        }

        r = Float.valueOf(s);
				
				
				break;
			}
			case NUM_DOUBLE:
			{
				d = LT(1);
				match(NUM_DOUBLE);
				
				s = d.getText();
				
				suffix = s.charAt(s.length() - 1);
        if (suffix == 'd' || suffix == 'D') {
          s = s.substring(0, s.length() - 1);
        }
        
        r = Double.valueOf(s);
				
				
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RuntimeException erex) {
			// Only the token of the matched branch is non-null. If none was matched yet, no
			// position is known, so the exception is rethrown unchanged.
			Token t = (i != null) ? i :
			          ((l != null) ? l :
			          ((f != null) ? f :
			          d));
			
			if (t == null) {
				throw erex;
			} else {
				throw new WrappingRecognitionException(erex, t.getFilename(), t.getLine(), t.getColumn());
			}
		}
		return r;
	}
	
	
	public final Boolean  booleanValue() throws RecognitionException, TokenStreamException {
		Boolean r;
		
		
		r = null;
		
		
		switch ( LA(1)) {
		case LITERAL_true:
		{
			match(LITERAL_true);
			r = Boolean.TRUE;
			break;
		}
		case LITERAL_false:
		{
			match(LITERAL_false);
			r = Boolean.FALSE;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return r;
	}
	
	
	public final Regexp  regexpValue() throws RecognitionException, TokenStreamException {
		Regexp r;
		
		Token  t = null;
		r = null;
		
		try {      // for error handling
			t = LT(1);
			match(REGEXP_LITERAL);
			// An invalid pattern makes the Regexp constructor throw; the catch reports it at the
			// regexp token's position.
			r = new Regexp(t.getText());
		}
		catch (RuntimeException erex) {
			throw new WrappingRecognitionException(erex, t.getFilename(), t.getLine(), t.getColumn());
		}
		return r;
	}
	
	
	/**
	 * Accepts "()", "(a, b)" and a trailing comma as in "(a, b,)". Elements may be any value,
	 * including nested lists.
	 */
	public final List  listValue() throws RecognitionException, TokenStreamException {
		List r;
		
		Object v;
		
		r = new ArrayList();
		
		
		match(OPEN_PARENTHESIS);
		{
		switch ( LA(1)) {
		case STRING_LITERAL:
		case NUM_INT:
		case NUM_LONG:
		case NUM_FLOAT:
		case NUM_DOUBLE:
		case LITERAL_true:
		case LITERAL_false:
		case REGEXP_LITERAL:
		case OPEN_PARENTHESIS:
		case LITERAL_ClassList:
		case LITERAL_MethodList:
		case OPEN_BRACE:
		{
			{
			v=value();
			
			r.add(v);
			
			{
			_loop11:
			do {
				// A comma counts as a separator only when the token after it is in _tokenSet_0.
				// This leaves a comma followed by ')' to the optional trailing-comma step below.
				if ((LA(1)==COMMA) && (_tokenSet_0.member(LA(2)))) {
					match(COMMA);
					{
					v=value();
					
					r.add(v);
					
					}
				}
				else {
					break _loop11;
				}
				
			} while (true);
			}
			
			{
			switch ( LA(1)) {
			case COMMA:
			{
				match(COMMA);
				
				break;
			}
			case CLOSE_PARENTHESIS:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			
			}
			break;
		}
		case CLOSE_PARENTHESIS:
		{
			
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		// Both the empty and the non-empty branch leave ')' unconsumed so that this one match
		// closes either form.
		match(CLOSE_PARENTHESIS);
		return r;
	}
	
	
	/**
	 * The keyword chooses the builder. An optional quoted name follows, then a parenthesized,
	 * comma-separated run of include/exclude elements that are fed into the builder. After ')',
	 * name and builder become a ClassList or MethodList; name stays null when omitted.
	 */
	public final PatternList  patternListValue() throws RecognitionException, TokenStreamException {
		PatternList r;
		
		Token  t1 = null;
		Token  t2 = null;
		
		// Which kind of list is it? 1 = class list, 2 = method list
		int listType = 0;
		
		// The builder
		PatternList.RegexpElementBuilder builder = null;
		
		// The list name.
		String name = null;
		
		r = null;
		
		try {      // for error handling
			{
			switch ( LA(1)) {
			case LITERAL_ClassList:
			{
				t1 = LT(1);
				match(LITERAL_ClassList);
				listType = 1;
				builder = new ClassList.Builder();
				break;
			}
			case LITERAL_MethodList:
			{
				t2 = LT(1);
				match(LITERAL_MethodList);
				listType = 2;
				builder = new MethodList.Builder();
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			
			{
			switch ( LA(1)) {
			case STRING_LITERAL:
			{
				name=stringValue();
				break;
			}
			case OPEN_PARENTHESIS:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			
			
			// The name switch has already checked that '(' comes next, so this match succeeds
			// after a name or directly after the keyword.
			match(OPEN_PARENTHESIS);
			
			{
			switch ( LA(1)) {
			case CLOSE_PARENTHESIS:
			{
				
				break;
			}
			case LITERAL_include:
			case LITERAL_exclude:
			{
				{
				patternListElement(builder);
				{
				_loop16:
				do {
					// The same trailing-comma rule as in listValue applies: a comma is consumed
					// here only when include or exclude follows it.
					if ((LA(1)==COMMA) && (LA(2)==LITERAL_include || LA(2)==LITERAL_exclude)) {
						match(COMMA);
						patternListElement(builder);
					}
					else {
						break _loop16;
					}
					
				} while (true);
				}
				
				{
				switch ( LA(1)) {
				case COMMA:
				{
					match(COMMA);
					
					break;
				}
				case CLOSE_PARENTHESIS:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			match(CLOSE_PARENTHESIS);
			
			// Create the result based on list type.
			switch(listType) {
			// listType is set only in the two keyword branches, and any other token already threw
			// above, so the default case is not reached by parsing.
			case 1:
			  r = new ClassList(name, builder);
			  break;
			
			case 2:
			  r = new MethodList(name, builder);
			  break;
			
			default:
			  throw new RuntimeException("Unrecognized pattern list type");
			}
		}
		catch (RuntimeException erex) {
			// Runtime errors from builders or list constructors are reported at the ClassList or
			// MethodList keyword.
			Token t = (t1 != null) ? t1 : t2;
			if (t == null) {
				throw erex;
			} else {
				throw new WrappingRecognitionException(erex, t.getFilename(), t.getLine(), t.getColumn());
			}
		}
		return r;
	}
	
	
	/**
	 * Entries are "key : value" pairs in which both sides may be any value. A repeated key is
	 * simply put again, so the later value replaces the earlier one instead of throwing as
	 * repeated property names do.
	 */
	public final Map  mapValue() throws RecognitionException, TokenStreamException {
		Map r;
		
		
		r = new SequencedHashMap();
		
		Object k = null;
		Object v = null;
		
		
		match(OPEN_BRACE);
		{
		switch ( LA(1)) {
		case STRING_LITERAL:
		case NUM_INT:
		case NUM_LONG:
		case NUM_FLOAT:
		case NUM_DOUBLE:
		case LITERAL_true:
		case LITERAL_false:
		case REGEXP_LITERAL:
		case OPEN_PARENTHESIS:
		case LITERAL_ClassList:
		case LITERAL_MethodList:
		case OPEN_BRACE:
		{
			{
			k=value();
			match(COLON);
			v=value();
			
			r.put(k,v);
			
			{
			_loop26:
			do {
				// A comma followed by '}' is left for the optional trailing comma, as in
				// listValue.
				if ((LA(1)==COMMA) && (_tokenSet_0.member(LA(2)))) {
					match(COMMA);
					{
					k=value();
					match(COLON);
					v=value();
					
					r.put(k,v);
					
					}
				}
				else {
					break _loop26;
				}
				
			} while (true);
			}
			
			{
			switch ( LA(1)) {
			case COMMA:
			{
				match(COMMA);
				
				break;
			}
			case CLOSE_BRACE:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			
			}
			break;
		}
		case CLOSE_BRACE:
		{
			
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		
		
		match(CLOSE_BRACE);
		return r;
	}
	
	
	/**
	 * Reads include or exclude, then one string or regexp. The builder's second argument is true
	 * for a quoted string and false for a regexp's pattern text.
	 */
	public final void patternListElement(
		PatternList.RegexpElementBuilder  builder
	) throws RecognitionException, TokenStreamException {
		
		
		boolean include = false;
		
		String sv = null;
		Regexp rv = null;
		
		
		{
		switch ( LA(1)) {
		case LITERAL_include:
		{
			match(LITERAL_include);
			include = true;
			break;
		}
		case LITERAL_exclude:
		{
			match(LITERAL_exclude);
			include = false;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		{
		switch ( LA(1)) {
		case STRING_LITERAL:
		{
			sv=stringValue();
			
			builder.appendPattern(sv, true, include);
			
			
			break;
		}
		case REGEXP_LITERAL:
		{
			rv=regexpValue();
			
			builder.appendPattern(rv.getPattern(), false, include);
			
			
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
	}
	
	
	/**
	 * Indexed by the token codes of ConfigParserTokenTypes. Quoted and descriptive entries are
	 * what users see in syntax error messages.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"an identifier",
		"\'=\'",
		"\';\'",
		"a quoted string",
		"a number",
		"NUM_LONG",
		"NUM_FLOAT",
		"NUM_DOUBLE",
		"\"true\"",
		"\"false\"",
		"a regular expression",
		"\'(\'",
		"\',\'",
		"\')\'",
		"\"ClassList\"",
		"\"MethodList\"",
		"\"include\"",
		"\"exclude\"",
		"\'{\'",
		"\':\'",
		"\'}\'",
		"DOT",
		"STRING_ESC",
		"HEX_DIGIT",
		"DIGIT",
		"SINGLE_QUOTE",
		"DOUBLE_QUOTE",
		"REGEXP_ESC",
		"EXPONENT",
		"FLOAT_SUFFIX",
		"WHITESPACE",
		"NEWLINE",
		"SINGLE_LINE_COMENT",
		"\'%\'",
		"\'[\'",
		"\']\'",
		"\'*\'",
		"\'switch\'",
		"\'endswitch\'",
		"\'null\'"
	};
	
	private static final long[] mk_tokenSet_0() {
		long[] data = { 5046144L, 0L};
		return data;
	}
	/**
	 * Built from bit words and tested against LA(2) in listValue and mapValue to decide whether a
	 * comma separates two values.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	
}
