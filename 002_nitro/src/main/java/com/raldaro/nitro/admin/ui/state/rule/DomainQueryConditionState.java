/*
 * Keeps two independent test outcomes for a rule that is tested both as a domain query and as a
 * condition: a DomainQueryStateObject and a ConditionStateObject, each with its own text, result
 * code and color. It also exposes the domain object's list of interpreted-string pieces. Every
 * accessor forwards to one of the two objects, and both share the locale resolved at construction.
 */
package com.raldaro.nitro.admin.ui.state.rule;

import com.raldaro.nitro.admin.ui.data.common.CSSString;

import java.util.ArrayList;
import java.util.Locale;

/**
 *
 * @see RuleState
 *
 *
 */
public class DomainQueryConditionState extends RuleState {
   
    private DomainQueryStateObject domainObj = null;
    private ConditionStateObject conditionObj =null;

    public DomainQueryConditionState(Locale mLocale) {
        // Runs first so both objects are built with the resolved locale, English when the argument
        // is null.
        setLocale(mLocale);
        this.domainObj = new DomainQueryStateObject(getLocale());
        this.conditionObj = new ConditionStateObject(getLocale());
    }

    public ConditionStateObject getConditionStateObject() {
        return this.conditionObj;
    }

    public DomainQueryStateObject getDomainQueryStateObject() {
        return domainObj;
    }

    public String getDomainTestResult() {
        return domainObj.getTestResult();
    }
    public int getDomainResult() {
        return domainObj.getResult();
    }

    public void setDomainTestResult(String domainQueryTestResult, int result) {
        domainObj.setTestResult(domainQueryTestResult, result);
    }
    public String getDomainResultColor() {
        return domainObj.getResultColor();
    }
   
    public String getConditionTestResult() {
        return conditionObj.getTestResult();
    }

    public int getConditionResult() {
        return conditionObj.getResult();
    }

    public void setConditionTestResult(String domainQueryTestResult, int result) {
        conditionObj.setTestResult(domainQueryTestResult, result);
    }

    public String getConditionResultColor() {
        return conditionObj.getResultColor();
    }

    /**
     * Both texts become empty, but the code becomes 1, so afterwards both colors are color_success
     * rather than color_default.
     */
    public void clearDomainCondition() {
       
        setConditionTestResult("",1);
        setDomainTestResult("",1);
        
    }

    /**
     * Returns the domain object's live list; changes the caller makes to it change this state.
     */
    public ArrayList<CSSString> getInterpretedString() {
        return domainObj.getInterpretedString();
    }

    public void resetInterpretedString() {
       domainObj.resetInterpretedString();
    }

    public void setInterpretedString(ArrayList<CSSString> interpretedString) {
       domainObj.setInterpretedString(interpretedString);
    }
}
