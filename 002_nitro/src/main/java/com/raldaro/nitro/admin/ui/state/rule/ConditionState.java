/*
 * Holds a rule condition's test outcome for the UI by forwarding each TestingState call to one
 * ConditionStateObject, which stores the text, the result code and the locale.
 */
package com.raldaro.nitro.admin.ui.state.rule;

import java.util.Locale;

/**
 *
 * @see RuleState
 *
 *
 */
public class ConditionState extends RuleState implements TestingState{

    private ConditionStateObject obj = null;

    public ConditionState(Locale locale) {
        // Built before setLocale runs, so it receives the raw argument; both it and RuleState turn
        // null into English.
        obj = new ConditionStateObject(locale);
        setLocale(locale);
    }

    public String getTestResult() {
        return obj.getTestResult();
    }

    public int getResult() {
        return obj.getResult();
    }

    public void setTestResult(String conditionTestResult, int result) {
        obj.setTestResult(conditionTestResult, result);
    }

    public String getResultColor() {
        return obj.getResultColor();
    }

    public ConditionStateObject getConditionStateObject() {
        return obj;
    }

}
