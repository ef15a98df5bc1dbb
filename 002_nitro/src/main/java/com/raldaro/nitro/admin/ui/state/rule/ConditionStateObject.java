/*
 * Stores the text and numeric code of a condition test and turns the code into a color string from
 * the localized Rule resource bundle.
 */
package com.raldaro.nitro.admin.ui.state.rule;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 *
 * Contains the condition test result and condition test result color
 *
 */
public class ConditionStateObject  implements TestingState {

    private Locale   locale;
    private String  conditionTestResult ;
    private int result;

   public ConditionStateObject(Locale mLocale)  {
       setLocale(mLocale);
   }

    public String getTestResult() {
        // A test that was never set yields an empty string rather than null, so pages can print it
        // directly.
        if (conditionTestResult == null) return  "";
        return conditionTestResult;
    }

    public int getResult() {
        return result;
    }

    public void setTestResult(String conditionTestResult, int result) {
        this.conditionTestResult = conditionTestResult;
        this.result = result;
    }
    /**
     * Codes 1, 2 and 3 pick color_success, color_warn and color_error; any other value, including
     * 0 before setTestResult is called, picks color_default. A missing bundle or key throws
     * MissingResourceException.
     */
    public String getResultColor() {
        ResourceBundle messages = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.misc.rule.Rule",getLocale());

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

    public Locale getLocale() {
        return locale;
    }

    /**
     * Null falls back to English, so getResultColor always has a locale for the bundle lookup.
     */
    public void setLocale(Locale locale) {
        if (locale != null) {
           this.locale = locale;
        } else {
           this.locale = Locale.ENGLISH;
        }

    }
}
