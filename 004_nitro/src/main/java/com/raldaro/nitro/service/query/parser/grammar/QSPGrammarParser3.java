/*
 * Parses a token stream for a query language into ir objects: a metric name, an optional
 * from-clause with a path and a qualifier expression, and an optional time clause, all ending at
 * end of input. It is a recursive-descent parser with one token of lookahead: query calls metric,
 * topPath and time in that order, and each rule inspects LA(1), consumes tokens with match, and
 * returns or fills ir nodes. Keyword cases use raw token numbers whose names appear in
 * _tokenNames, with lower- and upper-case spellings accepted as separate tokens that lead to the
 * same result. The TopPath being qualified is passed down through the qualifier rules, which
 * record each comparison on it via setQualifier. A token outside a rule's expected set raises
 * NoViableAltException, and a wrong token inside a fixed sequence fails in match.
 */
package com.raldaro.nitro.service.query.parser.grammar;

import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

import com.raldaro.nitro.service.query.parser.ir.AbsoluteTimeOffset;
import com.raldaro.nitro.service.query.parser.ir.AbstractQualifier;
import com.raldaro.nitro.service.query.parser.ir.At;
import com.raldaro.nitro.service.query.parser.ir.Between;
import com.raldaro.nitro.service.query.parser.ir.BoundedSimpleQualifier;
import com.raldaro.nitro.service.query.parser.ir.ClockTime;
import com.raldaro.nitro.service.query.parser.ir.CompoundQualifier;
import com.raldaro.nitro.service.query.parser.ir.For;
import com.raldaro.nitro.service.query.parser.ir.FunctionParam;
import com.raldaro.nitro.service.query.parser.ir.FunctionRegexParam;
import com.raldaro.nitro.service.query.parser.ir.FunctionStringParam;
import com.raldaro.nitro.service.query.parser.ir.Metric;
import com.raldaro.nitro.service.query.parser.ir.PropBoolean;
import com.raldaro.nitro.service.query.parser.ir.PropNull;
import com.raldaro.nitro.service.query.parser.ir.PropNumber;
import com.raldaro.nitro.service.query.parser.ir.PropSet;
import com.raldaro.nitro.service.query.parser.ir.PropString;
import com.raldaro.nitro.service.query.parser.ir.PropTuple;
import com.raldaro.nitro.service.query.parser.ir.QualifierOperand;
import com.raldaro.nitro.service.query.parser.ir.QualifierTopPath;
import com.raldaro.nitro.service.query.parser.ir.Query;
import com.raldaro.nitro.service.query.parser.ir.RelativeTimeOffset;
import com.raldaro.nitro.service.query.parser.ir.SimpleQualifier;
import com.raldaro.nitro.service.query.parser.ir.Spanning;
import com.raldaro.nitro.service.query.parser.ir.Time;
import com.raldaro.nitro.service.query.parser.ir.TimeAmount;
import com.raldaro.nitro.service.query.parser.ir.TimeAmountFunctionValue;
import com.raldaro.nitro.service.query.parser.ir.TimeAmountSimpleValue;
import com.raldaro.nitro.service.query.parser.ir.TimeOffset;
import com.raldaro.nitro.service.query.parser.ir.TopHandle;
import com.raldaro.nitro.service.query.parser.ir.TopHandleSet;
import com.raldaro.nitro.service.query.parser.ir.TopPath;
import com.raldaro.nitro.service.query.parser.ir.TopPathSimpleMember;
import com.raldaro.nitro.service.query.parser.ir.TopRoot;
import com.raldaro.nitro.service.query.parser.ir.TopType;

import java.util.LinkedList;
import java.util.List;

/**
 * Each switch lists the tokens that may legally start or follow a rule at that point, so a new
 * keyword must be added to every switch that should accept it.
 */
public class QSPGrammarParser3 extends LLkParser implements QSPGrammarParser3TokenTypes {

	/**
	 * The lookahead depth k goes to the base class, but every rule here reads only LA(1), which is
	 * why the public constructors fix k at 1. Setting tokenNames lets the base parser show token
	 * names rather than numbers when reporting a mismatch.
	 */
	protected QSPGrammarParser3(TokenBuffer tokenBuf, int k) {
		super(tokenBuf, k);
		tokenNames = _tokenNames;
	}

	public QSPGrammarParser3(TokenBuffer tokenBuf) {
		this(tokenBuf, 1);
	}

	protected QSPGrammarParser3(TokenStream lexer, int k) {
		super(lexer, k);
		tokenNames = _tokenNames;
	}

	public QSPGrammarParser3(TokenStream lexer) {
		this(lexer, 1);
	}

	/**
	 * Reads from a ParserSharedInputState, so token position is shared with whatever else holds
	 * that state; lookahead is again 1.
	 */
	public QSPGrammarParser3(ParserSharedInputState state) {
		super(state, 1);
		tokenNames = _tokenNames;
	}

	/**
	 * Parses the whole input: metric, an optional from-clause, an optional time clause, then end
	 * of input. top and t stay null when their clause is absent, so Query receives nulls rather
	 * than empty objects; an identifier followed by "from" and a type name and nothing else yields
	 * Query(metric, path, null).
	 */
	public final Query query() throws RecognitionException, TokenStreamException {
		Query query;

		TopPath top = null;
		Time t = null;
		Metric m = metric();
		// Tokens 4, 5 and 6 are "from", "FROM" and the FROM token; the second group of cases are
		// end of input or tokens that start a time clause, meaning the from-clause is omitted.
		switch (LA(1)) {
		case 4:
		case 5:
		case 6: {
			switch (LA(1)) {
			case 4: {
				match(4);
				break;
			}
			case 5: {
				match(5);
				break;
			}
			case 6: {
				match(FROM);
				break;
			}
			default: {
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			top = topPath();
			break;
		}
		case Token.EOF_TYPE:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 23:
		case 24:
		case DIGIT: {
			break;
		}
		default: {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		// Only end of input or a time-clause start may come here, so a stray trailing identifier
		// raises an error rather than being skipped.
		switch (LA(1)) {
		case Token.EOF_TYPE: {
			break;
		}
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 23:
		case 24:
		case DIGIT: {
			t = time();
			break;
		}
		default: {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		// Requiring EOF turns trailing tokens into an error instead of silently dropping them.
		match(Token.EOF_TYPE);
		query = new Query(m, top, t);
		return query;
	}

	/**
	 * Takes one identifier as the metric name; LT(1) is read before match because match advances
	 * past the token.
	 */
	public final Metric metric() throws RecognitionException, TokenStreamException {
		Metric m;

		Token id = null;

		id = LT(1);
		match(IDENT);
		m = new Metric(id.getText());
		return m;
	}

	/**
	 * Parses a path root and then an optional qualifier clause introduced by a colon or
	 * "where"/"WHERE". CLOSEPAREN is in the follow set because referenceRoot also parses a topPath
	 * inside parentheses. The qualifier is stored on d by qualifiers, so the same object is
	 * returned either way.
	 */
	public final TopPath topPath() throws RecognitionException, TokenStreamException {
		TopPath d;

		d = pathRoot();
		switch (LA(1)) {
		case 23:
		case 24:
		case DIGIT:
		case CLOSEPAREN:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case Token.EOF_TYPE: {
			break;
		}
		case COLON:
		case 34:
		case 35: {
			qualifiers(d);
			break;
		}
		default: {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return d;
	}

	/**
	 * Chooses one of four time forms by the first token: "for" amount [offset] builds For;
	 * "spanning" amount anchor "at" clock [zone] offset builds Spanning; an optional "at" clock
	 * [zone] then an offset builds At; "between" n "and" n builds Between. Parts that are not
	 * parsed stay null, so For's offset and At's clock text and zone may be null.
	 */
	public final Time time() throws RecognitionException, TokenStreamException {
		Time t;

		Token anchor = null;

		TimeAmount ta;
		TimeOffset o = null;
		TimeOffset tso = null;
		TimeOffset teo = null;
		String tz = null, when = null;
		switch (LA(1)) {
		case 8:
		case 9: {
			{
				switch (LA(1)) {
				case 8: {
					match(8);
					break;
				}
				case 9: {
					match(9);
					break;
				}
				default: {
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				ta = timeAmount();
				// The offset after a "for" amount is optional: end of input leaves o null, while
				// "on"/"ON" or a digit starts one.
				switch (LA(1)) {
				case Token.EOF_TYPE: {
					break;
				}
				case 23:
				case 24:
				case DIGIT: {
					o = timeOffset();
					break;
				}
				default: {
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				t = new For(ta, o);
			}
			break;
		}
		case 10:
		case 11: {
			{
				switch (LA(1)) {
				case 10: {
					match(10);
					break;
				}
				case 11: {
					match(11);
					break;
				}
				default: {
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				ta = timeAmount();
				// The anchor is a bare identifier whose text is passed to Spanning unchanged.
				anchor = LT(1);
				match(IDENT);
				switch (LA(1)) {
				case 12: {
					match(12);
					break;
				}
				case 13: {
					match(13);
					break;
				}
				default: {
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				when = clockTime();
				// The time zone is optional but the offset is not: timeOffset is called after the
				// zone check in every case, so a spanning clause without a date or relative offset
				// raises an error.
				switch (LA(1)) {
				case 23:
				case 24:
				case DIGIT: {
					break;
				}
				case TIMEZONE: {
					tz = timeZone();
					break;
				}
				default: {
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				o = timeOffset();
				t = new Spanning(ta, anchor.getText(), new ClockTime(when, tz), o);
			}
			break;
		}
		case 12:
		case 13:
		case 23:
		case 24:
		case DIGIT: {
			{
				// An At clause without a clock time is allowed: when it starts directly with "on"
				// or a digit, when and tz stay null and ClockTime is built from two nulls.
				switch (LA(1)) {
				case 12:
				case 13: {
					{
						switch (LA(1)) {
						case 12: {
							match(12);
							break;
						}
						case 13: {
							match(13);
							break;
						}
						default: {
							throw new NoViableAltException(LT(1), getFilename());
						}
						}
						when = clockTime();
						switch (LA(1)) {
						case 23:
						case 24:
						case DIGIT: {
							break;
						}
						case TIMEZONE: {
							tz = timeZone();
							break;
						}
						default: {
							throw new NoViableAltException(LT(1), getFilename());
						}
						}
					}
					break;
				}
				case 23:
				case 24:
				case DIGIT: {
					break;
				}
				default: {
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				// Both branches reach timeOffset, so an At clause always ends with an absolute or
				// relative offset.
				o = timeOffset();
				t = new At(new ClockTime(when, tz), o);
			}
			break;
		}
		case 14:
		case 15: {
			{
				switch (LA(1)) {
				case 14: {
					match(14);
					break;
				}
				case 15: {
					match(15);
					break;
				}
				default: {
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				// Between bounds are digit strings from iint with no decimal point, passed to
				// Between as text without conversion; "and" or "AND" separates them.
				String tstart = iint();
				switch (LA(1)) {
				case 16: {
					match(16);
					break;
				}
				case 17: {
					match(17);
					break;
				}
				default: {
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				String tend = iint();
				t = new Between(tstart, tend);
			}
			break;
		}
		default: {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return t;
	}

	/**
	 * Parses an amount followed by a unit identifier. A digit starts a numeric amount converted
	 * through new Double, so "5" becomes 5.0; REGISTRY starts registry(identifier), kept as a
	 * function value named "registry" whose single string parameter is the identifier.
	 */
	public final TimeAmount timeAmount() throws RecognitionException, TokenStreamException {
		TimeAmount t;

		Token identifier = null;

		String s;
		switch (LA(1)) {
		case REGISTRY: {
			{
				match(REGISTRY);
				match(OPENPAREN);
				identifier = LT(1);
				match(IDENT);
				match(CLOSEPAREN);
				s = timeUnit();
				// The parameter list starts empty and is filled after construction; the cast
				// reaches the function value inside the amount to get at that list.
				t = new TimeAmount(new TimeAmountFunctionValue("registry", new LinkedList<FunctionParam>()), s);
				((TimeAmountFunctionValue) t.getValue()).getFunctionParams().add(
						new FunctionStringParam(identifier.getText()));
			}
			break;
		}
		case DIGIT: {
			{
				String value1 = number();
				s = timeUnit();
				t = new TimeAmount(new TimeAmountSimpleValue(new Double(value1)), s);
			}
			break;
		}
		default: {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return t;
	}

	/**
	 * Parses an absolute date or a relative offset. "on"/"ON" must be followed by four DIGIT
	 * tokens, MINUS, two, MINUS, two; each group goes through new Integer and reaches
	 * AbsoluteTimeOffset in month, day, year order, not the order written. A leading digit instead
	 * reads a number, a unit identifier and "ago"/"AGO": 3 days ago becomes RelativeTimeOffset of
	 * amount 3.0 in "days".
	 */
	public final TimeOffset timeOffset() throws RecognitionException, TokenStreamException {
		TimeOffset o;

		Token id = null;

		switch (LA(1)) {
		case 23:
		case 24: {
			{
				switch (LA(1)) {
				case 23: {
					match(23);
					break;
				}
				case 24: {
					match(24);
					break;
				}
				default: {
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				String year = yearNum();
				match(MINUS);
				String month = dateNum();
				match(MINUS);
				String day = dateNum();
				o = new AbsoluteTimeOffset(new Integer(month).intValue(), new Integer(day).intValue(), new Integer(year)
						.intValue());
			}
			break;
		}
		case DIGIT: {
			{
				String n = number();
				id = LT(1);
				match(IDENT);
				switch (LA(1)) {
				case 21: {
					match(21);
					break;
				}
				case 22: {
					match(22);
					break;
				}
				default: {
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				// Unlike timeAmount, the unit here is a plain identifier with no registry form,
				// and the amount may have a fraction because number is used.
				o = new RelativeTimeOffset(new TimeAmount(new TimeAmountSimpleValue(new Double(n)), id.getText()));
			}
			break;
		}
		default: {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return o;
	}

	/**
	 * Builds a clock string: hour from clockFirst, ":mm" from clockAfter, an optional ":ss", and
	 * an optional AM/PM marker that changes only the hour. Examples: 7:30 PM gives "19:30", 12:05
	 * am gives "00:05", 12:10 PM stays "12:10", and 9:15:45 with no marker stays "9:15:45" because
	 * single-digit hours are not padded.
	 */
	public final String clockTime() throws RecognitionException, TokenStreamException {
		String s;

		String u = null, ampm = null;
		String t;
		s = clockFirst();
		t = clockAfter();
		// A second colon means seconds; the other listed tokens are what may follow a clock time,
		// namely an offset start, an AM/PM word or a zone.
		switch (LA(1)) {
		case 23:
		case 24:
		case DIGIT:
		case 28:
		case 29:
		case 30:
		case 31:
		case TIMEZONE: {
			break;
		}
		case COLON: {
			u = clockAfter();
			break;
		}
		default: {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		switch (LA(1)) {
		case 23:
		case 24:
		case DIGIT:
		case TIMEZONE: {
			break;
		}
		case 28:
		case 29:
		case 30:
		case 31: {
			ampm = isAmPm();
			break;
		}
		default: {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		// Hours already 12 or more are left alone with PM, so 14 PM stays "14"; new Integer throws
		// NumberFormatException if the hour text is not numeric.
		if (ampm != null) {
			int hour = new Integer(s).intValue();
			if (ampm.equals("PM") && hour < 12) {
				s = new Integer(hour + 12).toString();
			} else if (ampm.equals("AM") && hour == 12) {
				s = "00";
			}
		}
		s = s.concat(t);
		if (u != null) {
			s = s.concat(u);
		}
		return s;
	}

	/**
	 * Returns the TIMEZONE token's text with leading and trailing whitespace trimmed.
	 */
	public final String timeZone() throws RecognitionException, TokenStreamException {
		String tz;

		Token t = null;

		t = LT(1);
		match(TIMEZONE);
		tz = t.getText().trim();
		return tz;
	}

	/**
	 * Concatenates a run of consecutive DIGIT tokens, recursing once per extra digit, so digits 1,
	 * 2, 0 give "120". It is greedy and consumes every following DIGIT. If the next token is
	 * neither a digit nor in _tokenSet_0, the tokens allowed after an integer, it throws; long
	 * runs use one stack frame per digit.
	 */
	public final String iint() throws RecognitionException, TokenStreamException {
		String s;

		String d = null;
		s = digit();
		if (LA(1) == DIGIT) {
			d = iint();
		} else if (!_tokenSet_0.member(LA(1))) {
			throw new NoViableAltException(LT(1), getFilename());
		}
		if (d != null) {
			s = s.concat(d);
		}
		return s;
	}

	/**
	 * Adds an optional fraction: iint, then DOT and another iint, so 3 . 5 gives "3.5". A number
	 * must start with a DIGIT, so no sign is accepted. The listed cases are every token allowed to
	 * end a number in the contexts that call this rule.
	 */
	public final String number() throws RecognitionException, TokenStreamException {
		String s;

		String t = null;
		s = iint();
		switch (LA(1)) {
		case Token.EOF_TYPE:
		case IDENT:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case CLOSEPAREN:
		case 23:
		case 24:
		case DIGIT:
		case AMP:
		case ORB:
		case COMMA:
		case 39:
		case 40: {
			break;
		}
		case DOT: {
			match(DOT);
			t = iint();
			break;
		}
		default: {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		if (t != null) {
			s += "." + t;
		}
		return s;
	}

	/**
	 * Any identifier is accepted as a unit; its text is returned without checking.
	 */
	public final String timeUnit() throws RecognitionException, TokenStreamException {
		String s;

		Token unit = null;

		unit = LT(1);
		match(IDENT);
		s = unit.getText();
		return s;
	}

	/**
	 * Requires exactly four DIGIT tokens and joins their text; a shorter run followed by MINUS
	 * raises an error in match.
	 */
	public final String yearNum() throws RecognitionException, TokenStreamException {
		String s;

		Token d1 = null;
		Token d2 = null;
		Token d3 = null;
		Token d4 = null;

		d1 = LT(1);
		match(DIGIT);
		d2 = LT(1);
		match(DIGIT);
		d3 = LT(1);
		match(DIGIT);
		d4 = LT(1);
		match(DIGIT);
		s = new StringBuilder(d1.getText()).append(d2.getText()).append(d3.getText()).append(d4.getText()).toString();
		return s;
	}

	/**
	 * Requires exactly two DIGIT tokens and joins their text; a single digit followed by MINUS
	 * raises an error in match.
	 */
	public final String dateNum() throws RecognitionException, TokenStreamException {
		String s;

		Token d1 = null;
		Token d2 = null;

		d1 = LT(1);
		match(DIGIT);
		d2 = LT(1);
		match(DIGIT);
		s = new StringBuilder(d1.getText()).append(d2.getText()).toString();
		return s;
	}

	/**
	 * Reads a one- or two-digit hour; the colon that must follow is only peeked at here and left
	 * for clockAfter to consume.
	 */
	public final String clockFirst() throws RecognitionException, TokenStreamException {
		String s;

		Token d1 = null;
		Token d2 = null;

		d1 = LT(1);
		match(DIGIT);
		switch (LA(1)) {
		case DIGIT: {
			d2 = LT(1);
			match(DIGIT);
			break;
		}
		case COLON: {
			break;
		}
		default: {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		s = d1.getText();
		if (d2 != null) {
			s = s.concat(d2.getText());
		}
		return s;
	}

	/**
	 * Consumes the colon and exactly two digits and returns them with the colon included, e.g.
	 * ":05", so clockTime can concatenate parts directly.
	 */
	public final String clockAfter() throws RecognitionException, TokenStreamException {
		String s;

		Token d1 = null;
		Token d2 = null;

		match(COLON);
		d1 = LT(1);
		match(DIGIT);
		d2 = LT(1);
		match(DIGIT);
		s = new StringBuilder(":").append(d1.getText()).append(d2.getText()).toString();
		return s;
	}

	/**
	 * Maps the four spellings to "AM" or "PM"; clockTime compares against these exact strings.
	 */
	public final String isAmPm() throws RecognitionException, TokenStreamException {
		String s;

		switch (LA(1)) {
		case 28:
		case 29: {
			switch (LA(1)) {
			case 28: {
				match(28);
				break;
			}
			case 29: {
				match(29);
				break;
			}
			default: {
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			s = "AM";
			break;
		}
		case 30:
		case 31: {
			switch (LA(1)) {
			case 30: {
				match(30);
				break;
			}
			case 31: {
				match(31);
				break;
			}
			default: {
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			s = "PM";
			break;
		}
		default: {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return s;
	}

	/**
	 * Returns the text of one DIGIT token.
	 */
	public final String digit() throws RecognitionException, TokenStreamException {
		String s;

		Token d = null;

		d = LT(1);
		match(DIGIT);
		s = d.getText();
		return s;
	}

	/**
	 * A bare identifier becomes a type root. A reference form (parenthesised path, this, object,
	 * objectsbytype, objectsbyid) is parsed into its own TopPath, which becomes the root of a new
	 * TopPath built with null property path and qualifier arguments.
	 */
	public final TopPath pathRoot() throws RecognitionException, TokenStreamException {
		TopPath d;

		Token id = null;

		switch (LA(1)) {
		case IDENT: {
			id = LT(1);
			match(IDENT);
			d = new TopPath(new TopType(id.getText()), null, null);
			break;
		}
		case OPENPAREN:
		case THIS:
		case OBJECT:
		case OBJECTSBYTYPE:
		case OBJECTSBYID: {
			TopPath p = referenceBasedPath();
			d = new TopPath(p, null, null);
			break;
		}
		default: {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return d;
	}

	/**
	 * Consumes the colon or "where" introducer, then parses the whole boolean expression with no
	 * outer negation. The comparisons inside have already called setQualifier on d, so storing the
	 * result here last is what leaves the full expression on d.
	 */
	public final void qualifiers(TopPath d) throws RecognitionException, TokenStreamException {

		switch (LA(1)) {
		case COLON: {
			match(COLON);
			break;
		}
		case 34: {
			match(34);
			break;
		}
		case 35: {
			match(35);
			break;
		}
		default: {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		AbstractQualifier q = logicalExpression(d, true);
		d.setQualifier(q);
	}

	/**
	 * Builds a fresh TopPath, parses the root, appends each dotted member to its property path,
	 * and sets the root only after all members are in.
	 */
	public final TopPath referenceBasedPath() throws RecognitionException, TokenStreamException {
		TopPath p;

		p = new TopPath();
		TopRoot r = referenceRoot();
		{
			while (LA(1) == DOT) {
				match(DOT);
				pathMember(p);
			}
		}
		p.setRoot(r);
		return p;
	}

	/**
	 * Parses unary ( op logicalExpression )?, recursing for the right side, so chains associate to
	 * the right with one shared precedence: x AND y OR z becomes Compound(x, AMP, Compound(y, ORB,
	 * z)). b is the negation state for this level; with no operator it is applied to the single
	 * operand through keepLogic, otherwise it is stored on the compound. The right side always
	 * starts from true, so a negation before a group covers the compound as a whole.
	 */
	public final AbstractQualifier logicalExpression(TopPath d, boolean b) throws RecognitionException,
			TokenStreamException {
		AbstractQualifier q;

		AbstractQualifier rhs = null;
		// op stays 0 when there is no operator; it is read only when rhs is set.
		int op = 0;
		AbstractQualifier lhs = unaryExpression(d);
		switch (LA(1)) {
		case Token.EOF_TYPE:
		case 23:
		case 24:
		case DIGIT:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case CLOSEPAREN: {
			break;
		}
		case 16:
		case 17:
		case AMP:
		case ORB:
		case COMMA:
		case 39:
		case 40: {
			op = logicalOp();
			rhs = logicalExpression(d, true);
			break;
		}
		default: {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		if (rhs == null) {
			lhs.keepLogic(b);
			q = lhs;
		} else {
			q = new CompoundQualifier(lhs, b, op, rhs);
		}
		return q;
	}

	/**
	 * Prefix negations are accepted only before a parenthesised group: after any number of
	 * BANG/"not" tokens a paren is required, each one toggling b, so two negations cancel. A
	 * comparison starting with an identifier or object goes to tuple, where negation follows the
	 * path instead.
	 */
	public final AbstractQualifier unaryExpression(TopPath d) throws RecognitionException, TokenStreamException {
		AbstractQualifier q;

		boolean b = true;
		switch (LA(1)) {
		case OPENPAREN:
		case BANG:
		case 42:
		case 43: {
			// The range test relies on BANG, "not" and "NOT" being consecutive token numbers, 41
			// to 43 in _tokenNames.
			while (LA(1) >= BANG && LA(1) <= 43) {
				b = bang(b);
			}
			q = parenExpression(d, b);
			break;
		}
		case IDENT:
		case OBJECT: {
			q = tuple(d, b);
			break;
		}
		default: {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return q;
	}

	/**
	 * Maps conjunctions and disjunctions to two codes: "and", "AND" and COMMA return AMP; "or" and
	 * "OR" return ORB; the AMP and ORB tokens return their own type, which is that same code.
	 */
	public final int logicalOp() throws RecognitionException, TokenStreamException {
		int typeCode;

		Token b = null;
		Token e = null;
		switch (LA(1)) {
		case 16:
		case 17: {
			switch (LA(1)) {
			case 16: {
				match(16);
				break;
			}
			case 17: {
				match(17);
				break;
			}
			default: {
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			typeCode = AMP;
			break;
		}
		case AMP: {
			b = LT(1);
			match(AMP);
			typeCode = b.getType();
			break;
		}
		case ORB: {
			e = LT(1);
			match(ORB);
			typeCode = e.getType();
			break;
		}
		case COMMA: {
			match(COMMA);
			typeCode = AMP;
			break;
		}
		case 39:
		case 40: {
			switch (LA(1)) {
			case 39: {
				match(39);
				break;
			}
			case 40: {
				match(40);
				break;
			}
			default: {
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			typeCode = ORB;
			break;
		}
		default: {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return typeCode;
	}

	/**
	 * Consumes one negation token and returns the inverted flag; callers loop on it, so the result
	 * depends only on how many negations appear.
	 */
	public final boolean bang(boolean current) throws RecognitionException, TokenStreamException {
		boolean b;

		switch (LA(1)) {
		case BANG: {
			match(BANG);
			break;
		}
		case 42: {
			match(42);
			break;
		}
		case 43: {
			match(43);
			break;
		}
		default: {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		b = !current;
		return b;
	}

	/**
	 * Parses a left-hand path, then negations written between the path and the operator, as in
	 * name not like ..., and hands the resulting flag to tupleRhs.
	 */
	public final AbstractQualifier tuple(TopPath d, boolean b) throws RecognitionException, TokenStreamException {
		AbstractQualifier q;

		QualifierTopPath lhs = descriptivePath();
		while (LA(1) >= BANG && LA(1) <= 43) {
			b = bang(b);
		}
		q = tupleRhs(d, lhs, b);
		return q;
	}

	/**
	 * Passes the outer negation flag into the inner expression so it applies to the whole group.
	 */
	public final AbstractQualifier parenExpression(TopPath d, boolean b) throws RecognitionException,
			TokenStreamException {
		AbstractQualifier q;

		match(OPENPAREN);
		q = logicalExpression(d, b);
		match(CLOSEPAREN);
		return q;
	}

	/**
	 * The object keyword as first element adds no member, so object.name and name both give the
	 * member list [name]; otherwise each dotted identifier is appended in order.
	 */
	public final QualifierTopPath descriptivePath() throws RecognitionException, TokenStreamException {
		QualifierTopPath p;

		p = new QualifierTopPath();
		{
			switch (LA(1)) {
			case IDENT: {
				pathMember(p);
				break;
			}
			case OBJECT: {
				descriptiveObjectRoot(p);
				break;
			}
			default: {
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		{
			while (LA(1) == DOT) {
				match(DOT);
				pathMember(p);
			}
		}
		return p;
	}

	/**
	 * Dispatches on the comparison operator and builds a qualifier of lhs against a right-hand
	 * operand. Spellings collapse to one code: in/IN to 44, like to 46, matches to 49, the
	 * isa/instanceof words and ISA to ISA, contains to 56, within to 59. Each branch records the
	 * new qualifier on d and returns whatever setQualifier returns.
	 */
	public final AbstractQualifier tupleRhs(TopPath d, QualifierTopPath lhs, boolean b) throws RecognitionException,
			TokenStreamException {
		AbstractQualifier q;

		Token s = null;
		Token mtchs = null;
		// Bound used by contains and within when no HAT limit is written.
		String bound = "1";
		QualifierOperand rhs;
		TopPath p;
		switch (LA(1)) {
		case 44:
		case 45: {
			switch (LA(1)) {
			case 44: {
				match(44);
				break;
			}
			case 45: {
				match(45);
				break;
			}
			default: {
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			rhs = tupleInClause();
			q = d.setQualifier(new SimpleQualifier(lhs, b, 44, rhs));
			break;
		}
		case 46:
		case 47: {
			switch (LA(1)) {
			case 46: {
				match(46);
				break;
			}
			case 47: {
				match(47);
				break;
			}
			default: {
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			s = LT(1);
			match(STRING);
			q = d.setQualifier(new SimpleQualifier(lhs, b, 46, new PropString(s.getText())));
			break;
		}
		case 49:
		case 50: {
			switch (LA(1)) {
			case 49: {
				match(49);
				break;
			}
			case 50: {
				match(50);
				break;
			}
			default: {
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			mtchs = LT(1);
			match(STRING);
			q = d.setQualifier(new SimpleQualifier(lhs, b, 49, new PropString(mtchs.getText())));
			break;
		}
		case 51:
		case 52:
		case 53:
		case 54:
		case ISA: {
			switch (LA(1)) {
			case 51: {
				match(51);
				break;
			}
			case 52: {
				match(52);
				break;
			}
			case 53: {
				match(53);
				break;
			}
			case 54: {
				match(54);
				break;
			}
			case ISA: {
				match(ISA);
				break;
			}
			default: {
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			rhs = instanceofOperand();
			q = d.setQualifier(new SimpleQualifier(lhs, b, ISA, rhs));
			break;
		}
		case 56:
		case 57: {
			switch (LA(1)) {
			case 56: {
				match(56);
				break;
			}
			case 57: {
				match(57);
				break;
			}
			default: {
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			{
				// An optional HAT and limit replace the default bound of "1"; the bound goes
				// through new Integer, so "inf" becomes -1 and digits their value.
				switch (LA(1)) {
				case HAT: {
					match(HAT);
					bound = searchLimit();
					break;
				}
				case OPENPAREN:
				case OBJECT:
				case THIS:
				case OBJECTSBYTYPE:
				case OBJECTSBYID: {
					break;
				}
				default: {
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
			}
			p = referenceBasedPath();
			// The right-hand reference path is copied into a QualifierTopPath from its root,
			// property path and qualifier.
			q = d.setQualifier(new BoundedSimpleQualifier(lhs, b, 56, new Integer(bound), new QualifierTopPath(p
					.getRoot(), p.getPropertyPath(), p.getQualifier())));
			break;
		}
		case 59:
		case 60: {
			switch (LA(1)) {
			case 59: {
				match(59);
				break;
			}
			case 60: {
				match(60);
				break;
			}
			default: {
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			{
				switch (LA(1)) {
				case HAT: {
					match(HAT);
					bound = searchLimit();
					break;
				}
				case OPENPAREN:
				case OBJECT:
				case THIS:
				case OBJECTSBYTYPE:
				case OBJECTSBYID: {
					break;
				}
				default: {
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
			}
			p = referenceBasedPath();
			q = d.setQualifier(new BoundedSimpleQualifier(lhs, b, 59, new Integer(bound), new QualifierTopPath(p
					.getRoot(), p.getPropertyPath(), p.getQualifier())));
			break;
		}
		case EQUALS: {
			match(EQUALS);
			rhs = tupleEqualsClause();
			q = d.setQualifier(new SimpleQualifier(lhs, b, EQUALS, rhs));
			break;
		}
		// Not-equals is stored as equals with the negation flag inverted, so NOTEQUALS 1 and not =
		// 1 after the same path give the same qualifier.
		case NOTEQUALS: {
			match(NOTEQUALS);
			rhs = tupleEqualsClause();
			q = d.setQualifier(new SimpleQualifier(lhs, !b, EQUALS, rhs));
			break;
		}
		// Ordering operators accept only a number on the right, unlike equals, which also takes
		// strings, null, booleans and paths.
		case GREATERTHAN: {
			match(GREATERTHAN);
			q = tupleNumberClause(d, lhs, b, GREATERTHAN);
			break;
		}
		case LESSTHAN: {
			match(LESSTHAN);
			q = tupleNumberClause(d, lhs, b, LESSTHAN);
			break;
		}
		case GREATEREQUALS: {
			match(GREATEREQUALS);
			q = tupleNumberClause(d, lhs, b, GREATEREQUALS);
			break;
		}
		case LESSEQUALS: {
			match(LESSEQUALS);
			q = tupleNumberClause(d, lhs, b, LESSEQUALS);
			break;
		}
		default: {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return q;
	}

	/**
	 * The right side of in is a reference path, copied into a QualifierTopPath, or a
	 * brace-enclosed, comma-separated list of one or more strings collected into a PropSet. An
	 * empty {} raises an error because stringSetMember requires a STRING.
	 */
	public final QualifierOperand tupleInClause() throws RecognitionException, TokenStreamException {
		QualifierOperand rhs;

		PropSet s = new PropSet(2);
		switch (LA(1)) {
		case OPENPAREN:
		case OBJECT:
		case THIS:
		case OBJECTSBYTYPE:
		case OBJECTSBYID: {
			TopPath p = referenceBasedPath();
			rhs = new QualifierTopPath(p.getRoot(), p.getPropertyPath(), p.getQualifier());
			break;
		}
		case OPENCURLY: {
			match(OPENCURLY);
			stringSetMember(s);
			{
				while (LA(1) == COMMA) {
					match(COMMA);
					stringSetMember(s);
				}
			}
			match(CLOSECURLY);
			rhs = s;
			break;
		}
		default: {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return rhs;
	}

	/**
	 * A bare type name or regex forms a one-element list, while TYPE( ... ) allows several, each
	 * possibly negated; either way the operand is a PropTuple of FunctionParams.
	 */
	public final QualifierOperand instanceofOperand() throws RecognitionException, TokenStreamException {
		QualifierOperand operand;

		List<FunctionParam> params = new LinkedList<FunctionParam>();
		switch (LA(1)) {
		case IDENT:
		case REGEX: {
			typeParam(params, true);
			operand = new PropTuple(params);
			break;
		}
		case TYPE: {
			match(TYPE);
			match(OPENPAREN);
			typeParams(params);
			match(CLOSEPAREN);
			operand = new PropTuple(params);
			break;
		}
		default: {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return operand;
	}

	/**
	 * Returns the digits as text, or "-1" for "inf"/"INF"; a fraction is not accepted here.
	 */
	public final String searchLimit() throws RecognitionException, TokenStreamException {
		String s;

		switch (LA(1)) {
		case DIGIT: {
			s = iint();
			break;
		}
		case 68:
		case 69: {
			switch (LA(1)) {
			case 68: {
				match(68);
				break;
			}
			case 69: {
				match(69);
				break;
			}
			default: {
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			s = "-1";
			break;
		}
		default: {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return s;
	}

	/**
	 * The first token picks the operand type: a reference path, a number as PropNumber, a string
	 * literal, NULL as PropNull, or a boolean word.
	 */
	public final QualifierOperand tupleEqualsClause() throws RecognitionException, TokenStreamException {
		QualifierOperand rhs;

		Token s = null;
		switch (LA(1)) {
		case OPENPAREN:
		case OBJECT:
		case THIS:
		case OBJECTSBYTYPE:
		case OBJECTSBYID: {
			TopPath p = referenceBasedPath();
			rhs = new QualifierTopPath(p.getRoot(), p.getPropertyPath(), p.getQualifier());
			break;
		}
		case DIGIT: {
			rhs = rhsNumber();
			break;
		}
		case STRING: {
			s = LT(1);
			match(STRING);
			rhs = new PropString(s.getText());
			break;
		}
		case NULL: {
			match(NULL);
			rhs = new PropNull();
			break;
		}
		case 73:
		case 74:
		case 75:
		case 76: {
			rhs = rhsBoolean();
			break;
		}
		default: {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return rhs;
	}

	/**
	 * Shared by the four ordering operators; type is the operator token, passed through unchanged
	 * as the qualifier's code.
	 */
	public final AbstractQualifier tupleNumberClause(TopPath d, QualifierTopPath lhs, boolean b, int type)
			throws RecognitionException, TokenStreamException {
		AbstractQualifier q;

		QualifierOperand rhs = rhsNumber();
		q = d.setQualifier(new SimpleQualifier(lhs, b, type, rhs));
		return q;
	}

	/**
	 * Parses a type name or regex, then up to two colon-separated descriptors, each a string or
	 * regex appended to that name's own params, so Foo:"a":"b" gives Foo with two nested params.
	 * Each accepted path adds the param to the list exactly once, after its descriptors.
	 */
	public final void typeParam(List<FunctionParam> params, boolean incl) throws RecognitionException,
			TokenStreamException {

		FunctionParam p = typeName(incl);
		{
			// These cases are the tokens that may follow a type parameter, whether in a qualifier
			// chain, before a time clause or at a closing paren.
			switch (LA(1)) {
			case Token.EOF_TYPE:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case CLOSEPAREN:
			case 23:
			case 24:
			case DIGIT:
			case AMP:
			case ORB:
			case COMMA:
			case 39:
			case 40: {
				params.add(p);
				break;
			}
			case COLON: {
				match(COLON);
				typeDesc(p);
				switch (LA(1)) {
				case Token.EOF_TYPE:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case CLOSEPAREN:
				case 23:
				case 24:
				case DIGIT:
				case AMP:
				case ORB:
				case COMMA:
				case 39:
				case 40: {
					params.add(p);
					break;
				}
				case COLON: {
					{
						match(COLON);
						typeDesc(p);
						params.add(p);
					}
					break;
				}
				default: {
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				break;
			}
			default: {
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
	}

	/**
	 * Each parameter may carry its own leading negations, which set its incl flag. Parameters are
	 * comma-separated and kept in source order because typeParam adds before the recursive call;
	 * the list must end at CLOSEPAREN.
	 */
	public final void typeParams(List<FunctionParam> params) throws RecognitionException, TokenStreamException {

		boolean incl = true;
		while (LA(1) >= BANG && LA(1) <= 43) {
			incl = bang(incl);
		}
		typeParam(params, incl);
		{
			switch (LA(1)) {
			case CLOSEPAREN: {
				break;
			}
			case COMMA: {
				match(COMMA);
				typeParams(params);
				break;
			}
			default: {
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
	}

	/**
	 * Converts the number text through new Double, so "3" becomes 3.0 and "2.50" becomes 2.5.
	 */
	public final QualifierOperand rhsNumber() throws RecognitionException, TokenStreamException {
		QualifierOperand rhs;

		String n = number();
		rhs = new PropNumber(new Double(n));
		return rhs;
	}

	/**
	 * Appends one STRING token's text to the set's value collection.
	 */
	public final void stringSetMember(PropSet n) throws RecognitionException, TokenStreamException {

		Token s = null;
		s = LT(1);
		match(STRING);
		n.getValue().add(s.getText());
	}

	/**
	 * Lower- and upper-case spellings map to PropBoolean true or false.
	 */
	public final PropBoolean rhsBoolean() throws RecognitionException, TokenStreamException {
		PropBoolean rhs;

		switch (LA(1)) {
		case 73:
		case 74: {
			switch (LA(1)) {
			case 73: {
				match(73);
				break;
			}
			case 74: {
				match(74);
				break;
			}
			default: {
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			rhs = new PropBoolean(true);
			break;
		}
		case 75:
		case 76: {
			switch (LA(1)) {
			case 75: {
				match(75);
				break;
			}
			case 76: {
				match(76);
				break;
			}
			default: {
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			rhs = new PropBoolean(false);
			break;
		}
		default: {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return rhs;
	}

	/**
	 * Consumes the object keyword only; p is left unchanged, so no member is recorded for it.
	 */
	public final void descriptiveObjectRoot(TopPath p) throws RecognitionException, TokenStreamException {

		match(OBJECT);
	}

	/**
	 * Appends one identifier to the path's property path; callers consume the DOT before it.
	 */
	public final void pathMember(TopPath p) throws RecognitionException, TokenStreamException {

		Token id = null;

		id = LT(1);
		match(IDENT);
		p.getPropertyPath().add(new TopPathSimpleMember(id.getText()));
	}

	/**
	 * Picks the root of a reference path: object gives handle "object", this gives handle "scope",
	 * objectsbytype(...) and objectsbyid(...) give handle sets with their parameter lists, and a
	 * parenthesised topPath becomes a nested root with its qualifiers.
	 */
	public final TopRoot referenceRoot() throws RecognitionException, TokenStreamException {
		TopRoot r;

		List<FunctionParam> params = new LinkedList<FunctionParam>();
		switch (LA(1)) {
		case OBJECT: {
			match(OBJECT);
			r = new TopHandle("object");
			break;
		}
		case THIS: {
			match(THIS);
			r = new TopHandle("scope");
			break;
		}
		case OBJECTSBYTYPE: {
			match(OBJECTSBYTYPE);
			match(OPENPAREN);
			typeParams(params);
			match(CLOSEPAREN);
			r = new TopHandleSet("objectsbytype", params);
			break;
		}
		case OBJECTSBYID: {
			match(OBJECTSBYID);
			match(OPENPAREN);
			stringParams(params);
			match(CLOSEPAREN);
			r = new TopHandleSet("objectsbyid", params);
			break;
		}
		case OPENPAREN: {
			match(OPENPAREN);
			r = topPath();
			match(CLOSEPAREN);
			break;
		}
		default: {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return r;
	}

	/**
	 * Parses comma-separated strings, each with optional leading negations. Each is added after
	 * the recursive call returns, so the list holds them in reverse: "a", "b", "c" gives c, b, a.
	 * An empty list raises an error because a STRING is required.
	 */
	public final void stringParams(List<FunctionParam> params) throws RecognitionException, TokenStreamException {

		Token s = null;
		boolean incl = true;
		while (LA(1) >= BANG && LA(1) <= 43) {
			incl = bang(incl);
		}
		s = LT(1);
		match(STRING);
		{
			switch (LA(1)) {
			case CLOSEPAREN: {
				break;
			}
			case COMMA: {
				match(COMMA);
				stringParams(params);
				break;
			}
			default: {
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		params.add(new FunctionStringParam(s.getText(), incl));
	}

	/**
	 * An identifier becomes a string parameter and a REGEX token a regex parameter, each carrying
	 * the include flag.
	 */
	public final FunctionParam typeName(boolean incl) throws RecognitionException, TokenStreamException {
		FunctionParam p;

		Token id = null;
		Token r = null;
		switch (LA(1)) {
		case IDENT: {
			id = LT(1);
			match(IDENT);
			p = new FunctionStringParam(id.getText(), incl);
			break;
		}
		case REGEX: {
			r = LT(1);
			match(REGEX);
			p = new FunctionRegexParam(r.getText(), incl);
			break;
		}
		default: {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return p;
	}

	/**
	 * Appends one descriptor to p's own params without an include flag argument.
	 */
	public final void typeDesc(FunctionParam p) throws RecognitionException, TokenStreamException {

		Token s = null;
		Token r = null;
		switch (LA(1)) {
		case STRING: {
			s = LT(1);
			match(STRING);
			p.getParams().add(new FunctionStringParam(s.getText()));
			break;
		}
		case REGEX: {
			r = LT(1);
			match(REGEX);
			p.getParams().add(new FunctionRegexParam(r.getText()));
			break;
		}
		default: {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
	}

	/**
	 * Indexed by token type, so each position names the token with that number; the numeric case
	 * labels above can be read against it, e.g. 8 and 9 are "for" and "FOR".
	 */
	public static final String[] _tokenNames = { "<0>", "EOF", "<2>", "NULL_TREE_LOOKAHEAD", "\"from\"", "\"FROM\"",
			"FROM", "IDENT", "\"for\"", "\"FOR\"", "\"spanning\"", "\"SPANNING\"", "\"at\"", "\"AT\"", "\"between\"",
			"\"BETWEEN\"", "\"and\"", "\"AND\"", "REGISTRY", "OPENPAREN", "CLOSEPAREN", "\"ago\"", "\"AGO\"", "\"on\"",
			"\"ON\"", "MINUS", "DIGIT", "COLON", "\"AM\"", "\"am\"", "\"PM\"", "\"pm\"", "DOT", "TIMEZONE",
			"\"where\"", "\"WHERE\"", "AMP", "ORB", "COMMA", "\"or\"", "\"OR\"", "BANG", "\"not\"", "\"NOT\"", "\"in\"",
			"\"IN\"", "\"like\"", "\"LIKE\"", "STRING", "\"matches\"", "\"MATCHES\"", "\"isa\"", "\"ISA\"",
			"\"instanceof\"", "\"INSTANCEOF\"", "ISA", "\"contains\"", "\"CONTAINS\"", "HAT", "\"within\"",
			"\"WITHIN\"", "EQUALS", "NOTEQUALS", "GREATERTHAN", "LESSTHAN", "GREATEREQUALS", "LESSEQUALS", "TYPE",
			"\"inf\"", "\"INF\"", "OPENCURLY", "CLOSECURLY", "NULL", "\"true\"", "\"TRUE\"", "\"false\"", "\"FALSE\"",
			"OBJECT", "THIS", "OBJECTSBYTYPE", "OBJECTSBYID", "REGEX", "PLUS", "WS" };

	/**
	 * Bit words for the set of tokens allowed after an integer, which iint checks; changing which
	 * tokens may follow a number means changing these words.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 2134692855682L, 122880L, 0L, 0L };
		return data;
	}

	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());

}
