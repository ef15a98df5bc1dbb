package com.raldaro.common.config.parser;

import antlr.CommonToken;
import antlr.NoViableAltForCharException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamIOException;
import antlr.TokenStreamRecognitionException;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * Splits config text into the tokens of {@link ConfigParserTokenTypes} for the
 * {@link ConfigParser} (directly or through a {@link ConfigFilter}). The language:
 * <pre>
 * # comment to the end of the line (also // comment)
 * Some.name = "text";                  # or 'text'; escapes \n \t \r \b \f \" \' \\ &#92;uXXXX
 * count = 10;  big = 0x7fL;  ratio = 1.5;  small = 2.5e-3f;   # int, long, double, float
 * flag = true;
 * pattern = /^com\.raldaro\./;         # regular expression, \/ for a slash
 * list = ("a", 2, false,);             # trailing comma allowed
 * map = { "key" : "value", /re/ : 1 };
 * classes = ClassList "name" ( include "java.", exclude /^javax\./ );
 * %switch var% "value" [ ... ] * [ ... ] %endswitch%
 * </pre>
 * Names start with a letter or '_' and may contain letters, digits, '_', '-', '$' and '.'.
 * The words true, false, null, ClassList, MethodList, include, exclude, switch and endswitch
 * are keywords. Lines and columns count from 1.
 */
public class ConfigLexer implements TokenStream, ConfigParserTokenTypes {

    private static final Map KEYWORDS = new HashMap();

    static {
        KEYWORDS.put("true", new Integer(LITERAL_true));
        KEYWORDS.put("false", new Integer(LITERAL_false));
        KEYWORDS.put("null", new Integer(NULL));
        KEYWORDS.put("ClassList", new Integer(LITERAL_ClassList));
        KEYWORDS.put("MethodList", new Integer(LITERAL_MethodList));
        KEYWORDS.put("include", new Integer(LITERAL_include));
        KEYWORDS.put("exclude", new Integer(LITERAL_exclude));
        KEYWORDS.put("switch", new Integer(SWITCH));
        KEYWORDS.put("endswitch", new Integer(END_SWITCH));
    }

    private static final int NO_CHAR = -2;

    private final Reader mInput;

    private String mFilename = null;

    /** Look-ahead characters (-1 = end of input); NO_CHAR when not yet read. */
    private int mLA1 = NO_CHAR;

    private int mLA2 = NO_CHAR;

    private int mLine = 1;

    private int mColumn = 1;

    private int mTokenLine;

    private int mTokenColumn;

    public ConfigLexer(Reader input) {
        mInput = input;
    }

    /**
     * Sets the file name that tokens and errors report.
     */
    public void setFilename(String filename) {
        mFilename = filename;
    }

    public String getFilename() {
        return mFilename;
    }

    public Token nextToken() throws TokenStreamException {
        try {
            return readToken();
        } catch (IOException e) {
            throw new TokenStreamIOException(e);
        } catch (RecognitionException e) {
            throw new TokenStreamRecognitionException(e);
        }
    }

    //-------------------------------------------------------------------------------------------
    // Character input
    //-------------------------------------------------------------------------------------------

    private int la1() throws IOException {
        if (mLA1 == NO_CHAR) {
            mLA1 = mInput.read();
        }
        return mLA1;
    }

    private int la2() throws IOException {
        la1();
        if (mLA2 == NO_CHAR) {
            mLA2 = (mLA1 < 0) ? -1 : mInput.read();
        }
        return mLA2;
    }

    /** Consumes one character and returns it, keeping line and column up to date. */
    private int consume() throws IOException {
        int c = la1();
        mLA1 = mLA2;
        mLA2 = NO_CHAR;
        if (c == '\n' || (c == '\r' && la1() != '\n')) {
            mLine++;
            mColumn = 1;
        } else if (c >= 0) {
            mColumn++;
        }
        return c;
    }

    //-------------------------------------------------------------------------------------------
    // Tokens
    //-------------------------------------------------------------------------------------------

    private Token readToken() throws IOException, RecognitionException {
        skipWhitespaceAndComments();
        mTokenLine = mLine;
        mTokenColumn = mColumn;

        int c = la1();
        if (c < 0) {
            return makeToken(Token.EOF_TYPE, null);
        }
        if (Character.isLetter((char)c) || c == '_') {
            return readIdentifier();
        }
        if (isDigit(c) || (c == '.' && isDigit(la2())) || ((c == '-' || c == '+') && (isDigit(la2()) || la2() == '.'))) {
            return readNumber();
        }
        switch (c) {
            case '"':
            case '\'':
                return readString();
            case '/':
                return readRegexp();
            case '=':
                return single(EQUALS);
            case ';':
                return single(SEMICOLON);
            case '(':
                return single(OPEN_PARENTHESIS);
            case ')':
                return single(CLOSE_PARENTHESIS);
            case ',':
                return single(COMMA);
            case '{':
                return single(OPEN_BRACE);
            case '}':
                return single(CLOSE_BRACE);
            case ':':
                return single(COLON);
            case '%':
                return single(PERCENT);
            case '[':
                return single(OPEN_BRACKET);
            case ']':
                return single(CLOSE_BRACKET);
            case '*':
                return single(ASTERISK);
            default:
                throw new NoViableAltForCharException((char)c, mFilename, mLine, mColumn);
        }
    }

    private void skipWhitespaceAndComments() throws IOException {
        for (;;) {
            int c = la1();
            if (c == ' ' || c == '\t' || c == '\f' || c == '\n' || c == '\r') {
                consume();
            } else if (c == '#' || (c == '/' && la2() == '/')) {
                while (la1() >= 0 && la1() != '\n' && la1() != '\r') {
                    consume();
                }
            } else {
                return;
            }
        }
    }

    private Token single(int type) throws IOException {
        char c = (char)consume();
        return makeToken(type, String.valueOf(c));
    }

    private Token readIdentifier() throws IOException {
        StringBuffer sb = new StringBuffer();
        for (;;) {
            int c = la1();
            if (c >= 0 && (Character.isLetterOrDigit((char)c) || c == '_' || c == '.' || c == '-'
                           || c == '$')) {
                sb.append((char)consume());
            } else {
                break;
            }
        }
        String text = sb.toString();
        Integer keyword = (Integer)KEYWORDS.get(text);
        return makeToken(keyword != null ? keyword.intValue() : ID, text);
    }

    private Token readNumber() throws IOException {
        StringBuffer sb = new StringBuffer();
        if (la1() == '-' || la1() == '+') {
            int sign = consume();
            if (sign == '-') {
                sb.append('-');
            }
        }
        if (la1() == '0' && (la2() == 'x' || la2() == 'X')) {
            sb.append((char)consume()).append((char)consume());
            while (Character.digit((char)la1(), 16) >= 0 && la1() >= 0) {
                sb.append((char)consume());
            }
            return integerSuffix(sb);
        }
        boolean isFloat = false;
        appendDigits(sb);
        if (la1() == '.' && (isDigit(la2()) || sb.length() > 0)) {
            isFloat = true;
            sb.append((char)consume());
            appendDigits(sb);
        }
        if (la1() == 'e' || la1() == 'E') {
            isFloat = true;
            sb.append((char)consume());
            if (la1() == '+' || la1() == '-') {
                sb.append((char)consume());
            }
            appendDigits(sb);
        }
        int c = la1();
        if (c == 'f' || c == 'F') {
            sb.append((char)consume());
            return makeToken(NUM_FLOAT, sb.toString());
        }
        if (c == 'd' || c == 'D') {
            sb.append((char)consume());
            return makeToken(NUM_DOUBLE, sb.toString());
        }
        if (isFloat) {
            return makeToken(NUM_DOUBLE, sb.toString());
        }
        return integerSuffix(sb);
    }

    private Token integerSuffix(StringBuffer sb) throws IOException {
        if (la1() == 'l' || la1() == 'L') {
            sb.append((char)consume());
            return makeToken(NUM_LONG, sb.toString());
        }
        return makeToken(NUM_INT, sb.toString());
    }

    private void appendDigits(StringBuffer sb) throws IOException {
        while (isDigit(la1())) {
            sb.append((char)consume());
        }
    }

    private static boolean isDigit(int c) {
        return c >= '0' && c <= '9';
    }

    /** A quoted string; the token text is the content with the escapes resolved. */
    private Token readString() throws IOException, RecognitionException {
        int quote = consume();
        StringBuffer sb = new StringBuffer();
        for (;;) {
            int c = la1();
            if (c < 0 || c == '\n' || c == '\r') {
                throw new RecognitionException("unterminated string literal", mFilename,
                                               mTokenLine, mTokenColumn);
            }
            consume();
            if (c == quote) {
                break;
            }
            if (c == '\\') {
                sb.append(readEscape());
            } else {
                sb.append((char)c);
            }
        }
        return makeToken(STRING_LITERAL, sb.toString());
    }

    private String readEscape() throws IOException, RecognitionException {
        int line = mLine;
        int column = mColumn - 1;
        int c = la1();
        switch (c) {
            case 'n':
                consume();
                return "\n";
            case 't':
                consume();
                return "\t";
            case 'r':
                consume();
                return "\r";
            case 'b':
                consume();
                return "\b";
            case 'f':
                consume();
                return "\f";
            case '"':
            case '\'':
            case '\\':
                consume();
                return String.valueOf((char)c);
            case 'u': {
                consume();
                while (la1() == 'u') {
                    consume();
                }
                int value = 0;
                for (int i = 0; i < 4; i++) {
                    int d = (la1() < 0) ? -1 : Character.digit((char)la1(), 16);
                    if (d < 0) {
                        throw new RecognitionException("invalid unicode escape", mFilename, line,
                                                       column);
                    }
                    consume();
                    value = value * 16 + d;
                }
                return String.valueOf((char)value);
            }
            default:
                // Any other backslash stands for itself, so paths such as C:\dir keep it.
                return "\\";
        }
    }

    /** A /regexp/ literal; the token text is the expression, with \/ turned into /. */
    private Token readRegexp() throws IOException, RecognitionException {
        consume();
        StringBuffer sb = new StringBuffer();
        for (;;) {
            int c = la1();
            if (c < 0 || c == '\n' || c == '\r') {
                throw new RecognitionException("unterminated regular expression", mFilename,
                                               mTokenLine, mTokenColumn);
            }
            consume();
            if (c == '/') {
                break;
            }
            if (c == '\\' && la1() == '/') {
                sb.append((char)consume());
            } else if (c == '\\' && la1() >= 0 && la1() != '\n' && la1() != '\r') {
                sb.append('\\').append((char)consume());
            } else {
                sb.append((char)c);
            }
        }
        return makeToken(REGEXP_LITERAL, sb.toString());
    }

    private Token makeToken(int type, String text) {
        Token t = new ConfigToken(type, text, mFilename);
        t.setLine(mTokenLine);
        t.setColumn(mTokenColumn);
        return t;
    }

    /**
     * A token that knows the file it comes from.
     */
    private static final class ConfigToken extends CommonToken {

        private String mFile;

        ConfigToken(int type, String text, String filename) {
            super(type, text);
            mFile = filename;
        }

        public String getFilename() {
            return mFile;
        }

        public void setFilename(String name) {
            mFile = name;
        }
    }
}
