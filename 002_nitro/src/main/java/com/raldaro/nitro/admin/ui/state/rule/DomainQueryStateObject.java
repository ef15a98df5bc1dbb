/*
 * Stores the text and numeric code of a domain query test, maps the code to a localized color, and
 * keeps a list of CSSString pieces that describe how the query was interpreted. The list can be
 * replaced as a whole or reset to a single localized placeholder entry. The locale, which falls
 * back to English, drives both the color lookup and the placeholder text.
 */
package com.raldaro.nitro.admin.ui.state.rule;

import com.raldaro.nitro.admin.ui.data.common.CSSString;

import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 *
 * Contains the domain query test result and domain query test result color
 *
 */
public class DomainQueryStateObject   implements TestingState {

     private Locale   locale;
    private String topologyType ;
    private String domainQueryTestResult ;
    private int result;
    /**
     * Starts empty, not with the placeholder, and can later become null through
     * setInterpretedString.
     */
    private ArrayList<CSSString> interpretedString = new ArrayList<CSSString>();

   public DomainQueryStateObject(Locale mLocale)  {
       setLocale(mLocale);
   }

    public String getTestResult() {
        if (domainQueryTestResult == null) return  "";
        return domainQueryTestResult;
    }

    public int getResult() {
        return result;
    }

    public void setTestResult(String domainQueryTestResult, int result) {
        this.domainQueryTestResult = domainQueryTestResult;
        this.result = result;
    }

    public String getResultColor() {

        ResourceBundle messages = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.misc.rule.Rule",getLocale());

        // Same mapping as the condition object: 1, 2 and 3 give the success, warn and error
        // colors; anything else, including the initial 0, gives the default color.
        if (result  == 1) {
            return messages.getString("color_success");
        } else if(result == 2) {
            return messages.getString("color_warn");
        } else if(result == 3) {
            return messages.getString("color_error");
        } else {
            return messages.getString("color_default");
        }
    }

    public String getTopologyType() {
        return topologyType;
    }

    public void setTopologyType(String topologyType) {
        this.topologyType = topologyType;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        if (locale != null) {
           this.locale = locale;
        } else {
           this.locale = Locale.ENGLISH;
        }

    }
     public ArrayList<CSSString> getInterpretedString() {
        return interpretedString;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show here; null is
     * accepted.
     */
    public void setInterpretedString(ArrayList<CSSString> interpretedString) {
        this.interpretedString = interpretedString;
    }


    public void resetInterpretedString() {
        // Recreates the list if it was set to null, so a reset works in any state.
        if (interpretedString == null) {
        	interpretedString = new ArrayList<CSSString>();
        }

        // Clearing before adding leaves exactly one entry, the rule_no_interpretation text from
        // RuleMessages in this object's locale.
        interpretedString.clear();
        interpretedString.add(new CSSString(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.rule.RuleMessages",getLocale()).getString("rule_no_interpretation")));
    }


}
