/*
 * Holds a domain query's test outcome for the UI by forwarding each TestingState call to one
 * DomainQueryStateObject.
 */
package com.raldaro.nitro.admin.ui.state.rule;

import java.util.Locale;

/**
 *
 * @see RuleState
 *
 *
 */
public class DomainQueryState extends RuleState implements TestingState{

    private DomainQueryStateObject obj = null;

    public DomainQueryState(Locale mLocale) {
        // Set first, so the object receives the resolved locale, English if the argument is null,
        // rather than the raw value.
        setLocale(mLocale);
        this.obj = new DomainQueryStateObject(getLocale());
    }

    public String getTestResult() {
        return obj.getTestResult();
    }

    public int getResult() {
        return obj.getResult();
    }

    public void setTestResult(String domainQueryTestResult, int result) {
        obj.setTestResult(domainQueryTestResult, result);
    }

    public String getResultColor() {
        return obj.getResultColor();
    }

    public DomainQueryStateObject getDomainQueryStateObject() {
        return obj;
    }

}
