/*
 * Holds one rule variable, either an expression or a message, as an editable form model: it is
 * loaded from a service Variable, edited through setters, checked with isValid and turned back
 * into a new Variable through the Rule factory. The text is trimmed on the way in, and a null text
 * is ignored. The text getters return an empty string instead of null, and the remaining getters
 * render the same state as escaped or fixed-width strings for XML, JavaScript and list views.
 */
package com.raldaro.nitro.admin.ui.data.rule.impl;

import com.raldaro.nitro.admin.ui.data.common.Utility;
import com.raldaro.nitro.admin.ui.xwork.action.rule.RuleActionConstants;
import com.raldaro.nitro.service.sl.interfaces.rule.Expression;
import com.raldaro.nitro.service.sl.interfaces.rule.Message;
import com.raldaro.nitro.service.sl.interfaces.rule.Rule;
import com.raldaro.nitro.service.sl.interfaces.rule.Variable;

public class ExpressionHelper {
  private int expressionType;
  private String name;
  private String expression;
  private boolean isSameAsSystemVar = false;
  /**
   * The Variable this helper was loaded from, or the one last built by getNewExpression; it stays
   * null after the no-argument constructor until then.
   */
  private Variable original;

  public ExpressionHelper() {
    this.setExpressionType(RuleActionConstants.EXPRESSION_EXPRESSION);
  }

  /**
   * A Variable that is neither an Expression nor a Message leaves expressionType at the int
   * default 0.
   */
  public ExpressionHelper(Variable variable) {
    if (variable instanceof Expression) {
      this.setExpressionType(RuleActionConstants.EXPRESSION_EXPRESSION);
    } else if (variable instanceof Message) {
      this.setExpressionType(RuleActionConstants.EXPRESSION_MESSAGE);
    }
    this.setName(variable.getName());
    this.setExpression(variable.getText());
    this.original = variable;
  }

  public ExpressionHelper(Variable variable, boolean isSameAsSystemVar) {
    this(variable);
    this.isSameAsSystemVar = isSameAsSystemVar;
  }

  /**
   * Resets type, name and text for reuse; original and isSameAsSystemVar keep their values.
   */
  public void clearAll() {
    this.setExpressionType(RuleActionConstants.EXPRESSION_EXPRESSION);
    this.setName(null);
    // setExpression ignores null, so the field is cleared directly
    this.expression = null;
  }

  /**
   * Type value 2 builds a message and any other value builds an expression, both from the trimmed
   * name and text; the new Variable also replaces original, so later getOriginal calls return it.
   */
  public Variable getNewExpression(Rule factory) {
    Variable returnValue = null;
    if (this.expressionType == 2) {
      this.original = factory.createMessage(this.getName(), this.getExpression());
      returnValue = this.original;
    } else {
      this.original = factory.createExpression(this.getName(), this.getExpression());
      returnValue = this.original;
    }
    return returnValue;
  }

  public Variable getOriginal() {
    return original;
  }

  public String getXMLExpression() {
    if (expression != null) {
      String returnString = expression;
      returnString = Utility.getXmlString(returnString);
      return returnString;
    } else {
      return "";
    }
  }

  public String getXmlExpressionWithNewlineEscape() {
    if (expression != null) {
      String returnString = expression;
      returnString = Utility.getXmlJavaScriptString(returnString);
      return returnString;
    } else {
      return "";
    }
  }

  public String getExpressionWithNewlineEscape() {
    if (expression != null) {
      return Utility.getJavaScriptString(expression);
    } else {
      return "";
    }
  }

  /**
   * Null reads as an empty string, which lets callers such as getFormattedString call length()
   * without a null check.
   */
  public String getExpression() {
    if (expression != null) {
      return expression.trim();
    } else {
      return "";
    }
  }

  public void setExpression(String expression) {
    if (expression != null) {
      this.expression = expression.trim();
    }
  }

  public int getExpressionType() {
    return expressionType;
  }

  public void setExpressionType(int expressionType) {
    this.expressionType = expressionType;
  }

  public String getNameWithEscape() {
    if (name == null)
      return "";
    else
      return Utility.getJavaScriptString(name);
  }

  public String getName() {
    if (name == null)
      return "";
    else
      return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Valid only when the name has non-blank text and the type is one of the two known constants;
   * the text itself may be empty.
   */
  public boolean isValid() {
    if (this.getName().trim().equals("")) {
      return false;
    } else {
      if (this.getExpressionType() != RuleActionConstants.EXPRESSION_EXPRESSION && this.getExpressionType() != RuleActionConstants.EXPRESSION_MESSAGE) {
        return false;
      } else {
        return true;
      }
    }
  }

  public String getFormattedString() {
    return getFormattedString("&nbsp;", false);
  }

  /**
   * Uses the non-breaking space character (char 160) for padding and includes the type column.
   */
  public String getFormattedString2() {
    return getFormattedString(String.valueOf((char) 160), true);
  }

  /**
   * Backslashes are doubled before Utility.getJavaScriptString runs.
   */
  public String getFormattedString2WithEscape() {
    String returnString = getFormattedString(String.valueOf((char) 160), true);
    returnString = returnString.replace("\\", "\\\\");
    return Utility.getJavaScriptString(returnString);
  }

  /**
   * Builds a fixed-width row in which the name column is MAX_NAME_COUNT + NUM_BLANK = 23 units
   * wide, counting each oneSpace as one unit. A 3-character name gets 20 pads, while a
   * 20-character name is cut to 15 plus "... " (nCount 19) and gets 4. The optional type column is
   * 16 units: "Expression" plus 6 or "Message" plus 9. Text longer than 18 characters is cut to 18
   * plus "... ", and newlines in the whole row become spaces.
   */
  public String getFormattedString(String oneSpace, boolean addType) {
    final int MAX_NAME_COUNT = 15;

    final int MAX_EXPR_COUNT = 18;

    final int NUM_BLANK = 8;

    StringBuilder returnStr = new StringBuilder();

    int nCount = MAX_NAME_COUNT + 4;

    if (getName().length() > MAX_NAME_COUNT) {
      returnStr.append(getName().substring(0, MAX_NAME_COUNT) + "... ");
    } else {
      nCount = getName().length();
      returnStr.append(getName());
    }

    for (int i = 0; i < MAX_NAME_COUNT + NUM_BLANK - nCount; i++)
      returnStr.append(oneSpace);

    if (addType) {
      int repeatCount = 6;
      if (getExpressionType() == RuleActionConstants.EXPRESSION_EXPRESSION)
        returnStr.append("Expression");
      else {
        returnStr.append("Message");
        repeatCount = 9;
      }

      for (int i = 0; i < repeatCount; i++)
        returnStr.append(oneSpace);
    }

    if (getExpression().length() > MAX_EXPR_COUNT) {
      returnStr.append(getExpression().substring(0, MAX_EXPR_COUNT) + "... ");
    } else {
      returnStr.append(getExpression());
    }

    return Utility.replaceNewLine(returnStr.toString(), " ");
  }

  public boolean getIsSameAsSystemVar() {
    return isSameAsSystemVar;
  }

  public void setSameAsSystemVar(boolean sameAsSystemVar) {
    this.isSameAsSystemVar = sameAsSystemVar;
  }

}
