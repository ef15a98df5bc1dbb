package com.raldaro.nitro.service.query.parser.grammar;

import antlr.ANTLRHashString;
import antlr.CharBuffer;
import antlr.CharStreamException;
import antlr.CharStreamIOException;
import antlr.InputBuffer;
import antlr.LexerSharedInputState;
import antlr.NoViableAltForCharException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamIOException;
import antlr.TokenStreamRecognitionException;

import java.io.Reader;
import java.util.Hashtable;
import java.util.TimeZone;

/**
 * Lexer of the query language for QSPGrammarParser3, producing its token types:
 * <ul>
 * <li>keywords in lower or upper case ("from", "FROM", "where", ...) are the parser's literal
 * tokens; other spellings of "from", "isa" and "instanceof" (e.g. "From", "isA") give FROM and
 * ISA; any other word is an IDENT;</li>
 * <li>a digit is one DIGIT token ("2010" is four tokens, as the parser joins digits itself);</li>
 * <li>'...' and "..." are STRING tokens whose text is the content with backslash escapes
 * resolved, /.../ is a REGEX token whose text is the pattern between the slashes;</li>
 * <li>"$object", "$this" (or "$scope"), "$objectsbytype", "$objectsbyid", "$type", "$null" and
 * "$registry" are the handle tokens OBJECT, THIS, OBJECTSBYTYPE, OBJECTSBYID, TYPE, NULL and
 * REGISTRY;</li>
 * <li>"GMT" or "UTC" with an optional offset ("GMT+05:00") and upper-case zone ids known to the
 * JVM ("PST") are TIMEZONE tokens;</li>
 * <li>operators: = or ==, != or &lt;&gt;, &gt;, &lt;, &gt;=, &lt;=, &amp; or &amp;&amp;, | or ||,
 * !, ^, :, ., ',', -, +, ( ), { }.</li>
 * </ul>
 * White space separates tokens and is skipped.
 */
public class QSPGrammarLexer3 extends antlr.CharScanner implements QSPGrammarParser3TokenTypes, TokenStream {

	public QSPGrammarLexer3(Reader in) {
		this(new CharBuffer(in));
	}

	public QSPGrammarLexer3(InputBuffer ib) {
		this(new LexerSharedInputState(ib));
	}

	public QSPGrammarLexer3(LexerSharedInputState state) {
		super(state);
		caseSensitiveLiterals = true;
		setCaseSensitive(true);
		literals = new Hashtable();
		// The literal tokens are the quoted entries of the parser's token names, e.g. "\"from\"".
		String[] names = QSPGrammarParser3._tokenNames;
		for (int type = 0; type < names.length; type++) {
			String name = names[type];
			if (name.length() > 2 && name.charAt(0) == '"' && name.charAt(name.length() - 1) == '"') {
				literals.put(new ANTLRHashString(name.substring(1, name.length() - 1), this), Integer.valueOf(type));
			}
		}
	}

	public Token nextToken() throws TokenStreamException {
		try {
			skipWhiteSpace();
			resetText();
			char c = LA(1);
			if (c == EOF_CHAR) {
				uponEOF();
				return makeToken(Token.EOF_TYPE);
			}
			if (c >= '0' && c <= '9') {
				consume();
				return token(DIGIT, String.valueOf(c));
			}
			if (c == '\'' || c == '"') {
				return token(STRING, quoted(c));
			}
			if (c == '/') {
				return token(REGEX, regex());
			}
			if (c == '$') {
				return handle();
			}
			if (isWordStart(c)) {
				return word();
			}
			return operator(c);
		} catch (CharStreamIOException e) {
			throw new TokenStreamIOException(e.io);
		} catch (CharStreamException e) {
			throw new TokenStreamException(e.getMessage());
		}
	}

	private Token token(int type, String text) {
		Token t = makeToken(type);
		t.setText(text);
		return t;
	}

	private void skipWhiteSpace() throws CharStreamException {
		for (;;) {
			char c = LA(1);
			if (c == '\n') {
				consume();
				newline();
			} else if (c == ' ' || c == '\t' || c == '\r' || c == '\f') {
				consume();
			} else {
				return;
			}
		}
	}

	private static boolean isWordStart(char c) {
		return c != '$' && c != EOF_CHAR && Character.isJavaIdentifierStart(c);
	}

	private static boolean isWordPart(char c) {
		return c != '$' && c != EOF_CHAR && Character.isJavaIdentifierPart(c);
	}

	private String readWord() throws CharStreamException {
		StringBuilder sb = new StringBuilder();
		while (isWordPart(LA(1))) {
			sb.append(LA(1));
			consume();
		}
		return sb.toString();
	}

	private Token word() throws CharStreamException, TokenStreamException {
		String w = readWord();
		if ((w.equals("GMT") || w.equals("UTC")) && (LA(1) == '+' || LA(1) == '-') && LA(2) >= '0' && LA(2) <= '9') {
			StringBuilder sb = new StringBuilder(w);
			sb.append(LA(1));
			consume();
			while ((LA(1) >= '0' && LA(1) <= '9') || (LA(1) == ':' && LA(2) >= '0' && LA(2) <= '9')) {
				sb.append(LA(1));
				consume();
			}
			return token(TIMEZONE, sb.toString());
		}
		Integer literal = (Integer) literals.get(new ANTLRHashString(w, this));
		if (literal != null) {
			return token(literal.intValue(), w);
		}
		String lower = w.toLowerCase();
		if (lower.equals("from")) {
			return token(FROM, w);
		}
		if (lower.equals("isa") || lower.equals("instanceof")) {
			return token(ISA, w);
		}
		if (w.equals("GMT") || w.equals("UTC") || (w.equals(w.toUpperCase()) && isZoneId(w))) {
			return token(TIMEZONE, w);
		}
		return token(IDENT, w);
	}

	private static boolean isZoneId(String w) {
		for (String id : TimeZone.getAvailableIDs()) {
			if (id.equals(w)) {
				return true;
			}
		}
		return false;
	}

	private Token handle() throws CharStreamException, TokenStreamException {
		int line = getLine();
		int col = getColumn();
		consume(); // '$'
		String w = readWord().toLowerCase();
		int type;
		if (w.equals("object")) {
			type = OBJECT;
		} else if (w.equals("this") || w.equals("scope")) {
			type = THIS;
		} else if (w.equals("objectsbytype")) {
			type = OBJECTSBYTYPE;
		} else if (w.equals("objectsbyid")) {
			type = OBJECTSBYID;
		} else if (w.equals("type")) {
			type = TYPE;
		} else if (w.equals("null")) {
			type = NULL;
		} else if (w.equals("registry")) {
			type = REGISTRY;
		} else {
			throw new TokenStreamRecognitionException(new NoViableAltForCharException('$', getFilename(), line, col));
		}
		return token(type, "$" + w);
	}

	/** The content of a quoted string; a backslash takes the next character as it is. */
	private String quoted(char delim) throws CharStreamException, TokenStreamException {
		int line = getLine();
		int col = getColumn();
		consume();
		StringBuilder sb = new StringBuilder();
		for (;;) {
			char c = LA(1);
			if (c == EOF_CHAR) {
				throw new TokenStreamRecognitionException(new NoViableAltForCharException(delim, getFilename(), line, col));
			}
			consume();
			if (c == delim) {
				return sb.toString();
			}
			if (c == '\\' && LA(1) != EOF_CHAR) {
				c = LA(1);
				consume();
			} else if (c == '\n') {
				newline();
			}
			sb.append(c);
		}
	}

	/** The pattern between slashes; "\/" stands for a slash, other escapes stay for the pattern. */
	private String regex() throws CharStreamException, TokenStreamException {
		int line = getLine();
		int col = getColumn();
		consume();
		StringBuilder sb = new StringBuilder();
		for (;;) {
			char c = LA(1);
			if (c == EOF_CHAR) {
				throw new TokenStreamRecognitionException(new NoViableAltForCharException('/', getFilename(), line, col));
			}
			consume();
			if (c == '/') {
				return sb.toString();
			}
			if (c == '\\' && LA(1) == '/') {
				c = '/';
				consume();
			} else if (c == '\\' && LA(1) != EOF_CHAR) {
				sb.append(c);
				c = LA(1);
				consume();
			}
			sb.append(c);
		}
	}

	private Token operator(char c) throws CharStreamException, TokenStreamException {
		int line = getLine();
		int col = getColumn();
		consume();
		char n = LA(1);
		switch (c) {
		case '(':
			return token(OPENPAREN, "(");
		case ')':
			return token(CLOSEPAREN, ")");
		case '{':
			return token(OPENCURLY, "{");
		case '}':
			return token(CLOSECURLY, "}");
		case ',':
			return token(COMMA, ",");
		case ':':
			return token(COLON, ":");
		case '.':
			return token(DOT, ".");
		case '-':
			return token(MINUS, "-");
		case '+':
			return token(PLUS, "+");
		case '^':
			return token(HAT, "^");
		case '&':
			if (n == '&') {
				consume();
				return token(AMP, "&&");
			}
			return token(AMP, "&");
		case '|':
			if (n == '|') {
				consume();
				return token(ORB, "||");
			}
			return token(ORB, "|");
		case '=':
			if (n == '=') {
				consume();
				return token(EQUALS, "==");
			}
			return token(EQUALS, "=");
		case '!':
			if (n == '=') {
				consume();
				return token(NOTEQUALS, "!=");
			}
			return token(BANG, "!");
		case '>':
			if (n == '=') {
				consume();
				return token(GREATEREQUALS, ">=");
			}
			return token(GREATERTHAN, ">");
		case '<':
			if (n == '=') {
				consume();
				return token(LESSEQUALS, "<=");
			}
			if (n == '>') {
				consume();
				return token(NOTEQUALS, "<>");
			}
			return token(LESSTHAN, "<");
		default:
			throw new TokenStreamRecognitionException(new NoViableAltForCharException(c, getFilename(), line, col));
		}
	}
}
