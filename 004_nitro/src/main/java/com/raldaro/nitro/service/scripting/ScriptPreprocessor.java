/*
 * Turns raw script text into executable text plus side lists. A tokenizer yields a linked chain of
 * tokens, and each token is copied as is, replaced by an internal variable name while its query or
 * variable is recorded, or rewritten as a call wrapping the query text. All work happens in the
 * constructor; the getters hand back the built lists directly, without copies. Timeout, priority,
 * description and language are set to fixed values after parsing, whatever the text contains.
 */
package com.raldaro.nitro.service.scripting;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.service.query.QueryText;
import com.raldaro.nitro.service.scripting.preprocessor.ScriptPPNaiveTokenizer;
import com.raldaro.nitro.service.scripting.preprocessor.ScriptPPQuery;
import com.raldaro.nitro.service.scripting.preprocessor.ScriptPPToken;
import com.raldaro.nitro.service.scripting.preprocessor.ScriptPPVariable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ScriptPreprocessor {

  private static final LogCategory CAT = LogCategory.getInstance(ScriptPreprocessor.class);

  /**
   * Call declarations recorded for typed query tokens, in the order they appear in the text.
   */
  private List<ScriptCallDeclaration> mSugarings = new ArrayList<ScriptCallDeclaration>();
  private String mLanguage = null;
  private String mDescription = null;

  private String mPreprocessedText = null;

  /**
   * These -1 values last only until the end of the constructor, which overwrites them.
   */
  private long mTimeout = -1;
  private int mPriority = -1;
  private List<QueryText> mPreprocessingQueries = new ArrayList<QueryText>();
  private List<ScriptPPVariable> mPPVars = new LinkedList<ScriptPPVariable>();

  public String getLanguage() {
    return mLanguage;
  }

  public String getDescription() {
    return mDescription;
  }

  public long getTimeout() {
    return mTimeout;
  }

  public int getPriority() {
    return mPriority;
  }

  public List<QueryText> getPreprocessingQueries() {
    return mPreprocessingQueries;
  }

  public String getPreprocessedText() {
    return mPreprocessedText;
  }

  public List<ScriptCallDeclaration> getCallDeclarations() {
    return mSugarings;
  }

  public List<ScriptPPVariable> getPreprocessedVariables() {
    return mPPVars;
  }

  /**
   * @param scriptText the raw script text; may be null or empty
   */
  public ScriptPreprocessor(String scriptText) {
    StringBuilder preprocessedTextBuffer = new StringBuilder();

    // Null or empty text skips tokenizing and leaves empty preprocessed text and empty lists.
    if (scriptText != null && !scriptText.equals("")) {
      ScriptPPToken current = new ScriptPPNaiveTokenizer().tokenize(scriptText);

      while (current != null) {
        switch (current.getCode()) {
        case 2: // query token
          ScriptPPQuery query = (ScriptPPQuery) current;

          switch (query.getQueryTypeCode()) {
          // Query type codes 0 and 1 become preprocessing queries, and in the output the whole
          // query token is replaced by its internal variable name.
          case 0:
          case 1:
            mPreprocessingQueries.add(new QueryText(query.getInternalVariableName(), query.getQueryText()));
            preprocessedTextBuffer.append(query.getInternalVariableName());
            break;
          // Any other code keeps the query text inline: with type T and text q the output is "T(
          // q)", and without a type it is just "q" with no declaration recorded.
          default:
            if (query.getType() != null) {
              mSugarings.add(new ScriptCallDeclaration(query.getType(), query.getQueryText()));
              preprocessedTextBuffer.append(query.getType()).append("( ");
            }

            preprocessedTextBuffer.append(query.getQueryText());

            if (query.getType() != null) {
              preprocessedTextBuffer.append(')');
            }
            break;
          }
          break;
        case 3: // variable token
          ScriptPPVariable variable = (ScriptPPVariable) current;
          mPPVars.add(variable);
          preprocessedTextBuffer.append(variable.getInternalVariableName());
          break;
        default:
          // Tokens that are neither queries nor variables are copied verbatim.
          preprocessedTextBuffer.append(current.getValue());
          break;
        }

        current = current.getNext();
      }
    }

    // Built even for empty input, so getPreprocessedText returns an empty string rather than null.
    mPreprocessedText = preprocessedTextBuffer.toString();

    // Fixed defaults for the script settings.
    mTimeout = 0;
    mPriority = 5;
    mDescription = "";
    mLanguage = "GROOVY-1.5.4";

    // The before-and-after text is logged only at debug level 2 or higher.
    if (Debug.DEBUG_LEVEL >= 2) {
      CAT.debug2("Original Script:\n\n" + scriptText + "\n\nPreprocessed Script:\n\n" + getPreprocessedText());
    }

  }

}
