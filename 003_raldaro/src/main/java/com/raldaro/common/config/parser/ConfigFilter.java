package com.raldaro.common.config.parser;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import antlr.SemanticException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamRecognitionException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class is a wrapper around the configuration file token stream,
 * implementing the filtering of the config as specified in the
 * config file.
 */
public class ConfigFilter implements TokenStream {
  private static final LogCategory CAT = LogCategory.getInstance(ConfigFilter.class);

  /**
   * An identity sentinel for '*'. It can never be equal to a string literal or to null, which
   * 'null' cases produce.
   */
  private static final Object WILDCARD = new Object();
  private static final List sVarLookupMethods = new ArrayList();

  private final TokenBuffer mInput;
  private final int mPercentToken;
  private final int mSwitchToken;
  private final int mIdToken;
  private final int mOpenBracketToken;
  private final int mCloseBracketToken;
  private final int mStringLiteralToken;
  private final int mAsteriskToken;
  private final int mNullToken;
  private final int mEndSwitch;

  private State mCurrentState;

  /**
   * Creates a filter over the given token stream. The token type values
   * are read by reflection from the public fields of the given class.
   *
   * @param input the input stream used to obtain input tokens
   * @param tokenTypes  the class identifying the token types created by
   *                    the tokenizer associated with the input stream (may not be null)
   */
  public ConfigFilter(TokenStream input, Class tokenTypes) {
    // The buffer gives the one-token lookahead used by LT(1) before consume() in the states.
    mInput = new TokenBuffer(input);

    // Starts in pass-through mode. Each state may replace mCurrentState and then delegate so that
    // every call returns exactly one token.
    mCurrentState = new StartState();

    mPercentToken = getTokenType(tokenTypes, "PERCENT");
    mSwitchToken = getTokenType(tokenTypes, "SWITCH");
    mIdToken = getTokenType(tokenTypes, "ID");
    mOpenBracketToken = getTokenType(tokenTypes, "OPEN_BRACKET");
    mCloseBracketToken = getTokenType(tokenTypes, "CLOSE_BRACKET");
    mStringLiteralToken = getTokenType(tokenTypes, "STRING_LITERAL");
    mAsteriskToken = getTokenType(tokenTypes, "ASTERISK");
    mNullToken = getTokenType(tokenTypes, "NULL");
    mEndSwitch = getTokenType(tokenTypes, "END_SWITCH");
  }

  /**
   * The field must be a public static int constant. A missing or inaccessible field fails
   * construction with a RuntimeException.
   */
  private static int getTokenType(Class intf, String name) {
    try {
      Field field = intf.getField(name);
      return field.getInt(null);
    } catch (NoSuchFieldException e) {
      throw new RuntimeException(e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  public Token nextToken() throws TokenStreamException {
    return mCurrentState.nextToken();
  }

  /**
   * This method allows an external program to define a
   * method for mapping variable names to conditional data matchers.
   *
   * @param method an implementation of the <code>VarLookupMethod</code> interface
   */
  public static synchronized void addVarLookupMethod(VarLookupMethod method) {
    // Duplicates are ignored. Registration order is precedence, because lookupVarMatcher returns
    // the first non-null result.
    if (!sVarLookupMethods.contains(method)) {
      sVarLookupMethods.add(method);
    }
  }

  /**
   * Adds the given list of lookup methods, which should contain
   * objects implementing VarLookupMethod in order of precedence.
   */
  public static synchronized void addVarLookupMethods(List methods) {
    for (Iterator it = methods.iterator(); it.hasNext();) {
      VarLookupMethod method = (VarLookupMethod) it.next();
      addVarLookupMethod(method);
    }
  }

  /**
   * Unregister the given lookup object.
   */
  public static synchronized void removeVarLookupMethod(VarLookupMethod method) {
    sVarLookupMethods.remove(method);
  }

  /**
   * Returns the list of the registered VarLookupMethod
   * objects.
   */
  public static synchronized List getVarLookupMethods() {
    return sVarLookupMethods;
  }

  /**
   * Remove all the registered VarLookupMethod objects.
   */
  public static synchronized void clearVarLookupMethods() {
    sVarLookupMethods.clear();
  }

  /**
   * Asks the registered lookup methods, in order, for a
   * {@link com.raldaro.common.config.parser.ConfigFilter.VarMatcher} for the given name.
   */
  private static synchronized VarMatcher lookupVarMatcher(String name) {
    // Runs under the class lock shared with the registration methods, so the list cannot change
    // during the loop.
    for (Iterator it = sVarLookupMethods.iterator(); it.hasNext();) {
      VarLookupMethod method = (VarLookupMethod) it.next();

      if (Debug.DEBUG_LEVEL >= 2) {
        CAT.debug("Looking up var '" + name + "' using " + method.getClass().getName());
      }

      VarMatcher vm = method.lookup(name);
      if (vm != null) {
        if (Debug.DEBUG_LEVEL >= 2) {
          CAT.debug("Found var: " + vm);
        }
        return vm;
      }
    }

    return null;
  }

  /**
   * A Strategy used for a mapping variable names to
   * {@link com.raldaro.common.config.parser.ConfigFilter.VarMatcher}s.
   * <p/>
   * <p>An application may provide instances of this class to the
   * configuration parser to customize the matching of variables within
   * configuration files.
   * <p/>
   * <p>See {@link com.raldaro.common.config.parser.ConfigFilter#addVarLookupMethod(com.raldaro.common.config.parser.ConfigFilter.VarLookupMethod)}
   * for registering instances of this class.
   */
  public interface VarLookupMethod {
    /**
     * Called by the configuration filter to obtain a
     * {@link com.raldaro.common.config.parser.ConfigFilter.VarMatcher variable matcher} based on the identifier found in the
     * configuration directive.
     *
     * @param name the variable or method name used in the <code>%switch</code>
     *
     * @return a configuration filter defined VarMatcher or null if no
     *         VarMatcher can be created based on the input
     *
     */
    VarMatcher lookup(String name);
  }

  /**
   * Matches any input data.
   */
  public static class AnythingMatcher extends VarMatcher {
    public boolean matches(Object value) {
      return true;
    }
  }

  /**
   * Matches on the equality of the referenced object.
   * Null values are allowed.
   */
  public static class ObjectEqualsMatcher extends VarMatcher {
    private final Object mValue;

    public ObjectEqualsMatcher(Object value) {
      mValue = value;
    }

    public boolean matches(Object value) {
      // Two nulls match. A null held value never equals a non-null input.
      return (mValue == null && value == null) || (mValue != null && mValue.equals(value));
    }
    public String toString() {
      return "ObjectEqualsMatcher: " + mValue;
    }
  }

  /**
   * Matches on case insensitive String equality.
   */
  public static class NoCaseStringMatcher extends VarMatcher {
    private final String mValue;

    public NoCaseStringMatcher(String value) {
      mValue = value;
    }

    public boolean matches(Object value) {
      // The value is turned into text with String.valueOf. A null value becomes "null", so a
      // matcher holding "null" in any case also matches null.
      return (mValue == null && value == null) || (mValue != null && mValue.equalsIgnoreCase(String.valueOf(value)));
    }

    public String toString() {
      return "NoCaseStringMatcher: " + mValue;
    }
  }

  /**
   * Matches when the held dotted version is greater than or equal to the given one.
   */
  public static class VersionMatcher extends VarMatcher {
    private final String mVersion;

    public VersionMatcher(Object version) {
      mVersion = (String) version;
    }

    public boolean matches(Object value) {
      // Matches when the held version is greater than or equal to the case value. Both must be
      // strings. A null on only one side never matches.
      return (mVersion == null && value == null) || (mVersion != null && value != null && compareVersions(mVersion, (String) value) >= 0);
    }

    private int compareVersions(String v1, String v2) {
      int v1start = 0;
      int v2start = 0;

      // The comparison stops at the end of the shorter version. "2" against "2.1" returns 0 and so
      // matches.
      while (v1start < v1.length() && v2start < v2.length()) {
        int v1dot = v1.indexOf('.', v1start);
        if (v1dot < 0) {
          v1dot = v1.length();
        }

        int v2dot = v2.indexOf('.', v2start);
        if (v2dot < 0) {
          v2dot = v2.length();
        }

        // An empty segment, as in "1..2" or a leading dot, ends the comparison as equal.
        if (v1dot <= v1start || v2dot <= v2start) {
          return 0;
        }

        String v1part = v1.substring(v1start, v1dot);
        String v2part = v2.substring(v2start, v2dot);

        // Segments are compared numerically. "2.10" against "2.9" gives 10 > 9, which returns 1. A
        // non-numeric segment throws NumberFormatException.
        int v1number = Integer.parseInt(v1part);
        int v2number = Integer.parseInt(v2part);

        if (v1number < v2number) {
          return -1;
        }

        if (v1number > v2number) {
          return 1;
        }

        v1start = v1dot + 1;
        v2start = v2dot + 1;
      }

      return 0;
    }

    public String toString() {
      return "VersionMatcher: " + mVersion;
    }
  }

  /**
   * A matcher constructed by a VarLookupMethod.
   */
  public abstract static class VarMatcher {
    /**
     * Returns true if the given data matches the matcher's criteria.
     *
     * @return boolean true if the data matches the matcher
     * criteria; otherwise <code>false</code>
     *
     */
    public abstract boolean matches(Object data);
  }

  /**
   * The basic exception for parsing errors and unexpected tokens of
   * config files.
   */
  public static class ParseException extends TokenStreamRecognitionException {
    public ParseException(Token token, String msg) {
      // The error position is taken from the offending token, so messages point at the exact place
      // in the config file.
      super(new SemanticException(msg, token.getFilename(), token.getLine(), token.getColumn()));
    }
  }

  /**
   * The StartState is the initial state; it passes tokens through until
   * a switch directive is found.
   */
  private class StartState extends State {
    public Token nextToken() throws TokenStreamException {
      // Every token is consumed. A '%' must be followed by 'switch'. Any other token is returned
      // as is.
      Token token = mInput.LT(1);
      mInput.consume();

      if (token.getType() == mPercentToken) {
        token = mInput.LT(1);
        mInput.consume();

        if (token.getType() == mSwitchToken) {
          // The exit state is this StartState, so plain tokens pass through again after the
          // switch.
          mCurrentState = new SwitchState(this);
          return mCurrentState.nextToken();
        } else {
          throw new ParseException(token, "Expected 'switch'");
        }
      } else {
        return token;
      }
    }
  }

  /**
   * The SwitchState is a state that translates a variable/value lookup
   * into sub states for parsing/returning the case found.
   */
  private class SwitchState extends State {
    private final State mExitState;

    private SwitchState(State exitState) {
      mExitState = exitState;
    }

    public Token nextToken() throws TokenStreamException {
      Token token;
      List varMatchers = new ArrayList();

      for (;;) {
        token = mInput.LT(1);
        mInput.consume();

        // The variable list is the run of ID tokens after 'switch'. The first non-ID token ends it
        // and must be the closing '%'.
        if (token.getType() != mIdToken) {
          break;
        }

        String varName = token.getText();
        VarMatcher matcher = lookupVarMatcher(varName);
        // Unknown names are only logged. The null matcher is kept in position so values still line
        // up with variables, and any case using it cannot match.
        if (matcher == null) {
          CAT.debug("No var matcher found for '" + varName + "' in " + token.getFilename() + " at " + token.getLine() + ":" + token.getColumn());
        }
        varMatchers.add(matcher);
      }

      if (token.getType() == mPercentToken) {
        if (varMatchers.isEmpty()) {
          throw new ParseException(token, "Expected variable names in switch tag");
        }

        for (;;) {
          token = mInput.LT(1);

          // A '%' before a case means the switch is closing. Only '%' 'endswitch' '%' is accepted
          // here. If no case matched, the output resumes after the switch with nothing emitted.
          if (token.getType() == mPercentToken) {
            mInput.consume();

            token = mInput.LT(1);
            if (token.getType() == mEndSwitch) {
              mInput.consume();

              token = mInput.LT(1);
              if (token.getType() == mPercentToken) {
                mInput.consume();

                mCurrentState = mExitState;
                return mCurrentState.nextToken();
              } else {
                throw new ParseException(token, "Expected '%'");
              }
            } else {
              throw new ParseException(token, "Expected 'endswitch'");
            }
          }

          // Try to match the case
          boolean match = true;

          for (int i = 0; i < varMatchers.size(); i++) {
            VarMatcher varMatcher = (VarMatcher) varMatchers.get(i);

            // A value is parsed for every variable even after an earlier one has failed, so the
            // stream always sits on the '[' afterwards. A case must list exactly one value per
            // switch variable.
            Object value = parseCaseValue();

            // A case fails if its variable had no registered matcher, even when the value is '*'.
            // A '*' value matches any variable that does have a matcher, without calling
            // matches().
            if ((varMatcher == null) || ((value != WILDCARD) && !varMatcher.matches(value))) {
              match = false;
            }
          }

          token = mInput.LT(1);
          mInput.consume();

          if (token.getType() != mOpenBracketToken) {
            throw new ParseException(token, "Expected '['");
          }

          // The '[' is already consumed, so the CaseState starts with the first body token. Cases
          // after the first match are skipped later by findEndSwitch.
          if (match) {
            break;
          }

          // Skips the body of a case that did not match. The count starts at 1 because its '[' is
          // already consumed, so nested '[' ... ']' pairs are passed over and only the matching
          // ']' ends the skip.
          int caseLevel = 1;
          while (caseLevel > 0) {
            token = mInput.LT(1);
            mInput.consume();

            if (token.getType() == Token.EOF_TYPE) {
              throw new ParseException(token, "Expected ']'");
            }

            if (token.getType() == mOpenBracketToken) {
              caseLevel++;
            } else if (token.getType() == mCloseBracketToken) {
              caseLevel--;
            }
          }
        }

        mCurrentState = new CaseState(mExitState);
        return mCurrentState.nextToken();
      } else {
        throw new ParseException(token, "Expected variable name or '%'");
      }
    }

    private Object parseCaseValue() throws TokenStreamException {
      Token token = mInput.LT(1);
      mInput.consume();

      if (token.getType() == mStringLiteralToken) {
        return token.getText();
      } else if (token.getType() == mAsteriskToken) {
        return WILDCARD;
      } else if (token.getType() == mNullToken) {
        return null;
      }

      throw new ParseException(token, "Expected string literal, '*' or 'null'");
    }
  }

  /**
   * Returns the tokens of a matched case until its closing bracket,
   * then skips the rest of the switch.
   */
  private class CaseState extends State {
    private final State mExitState;

    private CaseState(State exitState) {
      mExitState = exitState;
    }

    public Token nextToken() throws TokenStreamException {
      Token token = mInput.LT(1);
      mInput.consume();

      if (token.getType() == mCloseBracketToken) {
        findEndSwitch();

        mCurrentState = mExitState;
        return mCurrentState.nextToken();
      } else if (token.getType() == mPercentToken) {
        token = mInput.LT(1);
        mInput.consume();

        if (token.getType() == mSwitchToken) {
          // A switch nested inside a matched case uses this CaseState as its exit state. After the
          // inner switch, tokens continue as part of the outer case until its ']'.
          mCurrentState = new SwitchState(this);
          return mCurrentState.nextToken();
        } else {
          throw new ParseException(token, "Expected 'switch'");
        }
      } else {
        return token;
      }
    }

    /**
     * Discards the remaining cases after the matched body. Brackets are counted so that a '%'
     * inside a case body is ignored. Only '%' 'endswitch' '%' at depth 0 ends the scan. A '%'
     * followed by anything else is consumed and scanning goes on.
     */
    private void findEndSwitch() throws TokenStreamException {
      Token token;
      int caseLevel = 0;

      for (;;) {
        token = mInput.LT(1);
        mInput.consume();

        if (token.getType() == Token.EOF_TYPE) {
          throw new ParseException(token, "Expected 'endswitch'");
        }

        if (caseLevel > 0) {
          if (token.getType() == mOpenBracketToken) {
            caseLevel++;
          } else if (token.getType() == mCloseBracketToken) {
            caseLevel--;
          }
        } else {
          if (token.getType() == mOpenBracketToken) {
            caseLevel++;
          } else if (token.getType() == mPercentToken) {
            token = mInput.LT(1);
            mInput.consume();

            if (token.getType() == mEndSwitch) {
              token = mInput.LT(1);
              mInput.consume();

              if (token.getType() == mPercentToken) {
                return;
              }
            }
          }
        }
      }
    }
  }

  private abstract static class State {
    public abstract Token nextToken() throws TokenStreamException;
  }
}
