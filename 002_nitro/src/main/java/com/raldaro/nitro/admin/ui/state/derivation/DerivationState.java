package com.raldaro.nitro.admin.ui.state.derivation;

import java.util.ArrayList;
import java.util.Locale;

/**
 * UI state for editing a derivation, keeping separate error lists for the domain query, the
 * expression and general errors.
 */
public class DerivationState {

    private Locale locale;

    private String from;

    private String id;

    private boolean isSaved = false;
    
    private boolean isError = false;
    
    private boolean isWarningType = false;

    private boolean isWarningDerivation = false;


    /**
     * indicates if the query has been verified.
     */
    private boolean isDomainQueryVerified = false;
    
    private boolean showErrorOnly = false;
    
    /**
     * indicates if there is something wrong in the query.
     */
    private boolean isDomainQueryError = false;

    /**
     * indicates if the expression has been verified.
     */
    private boolean isExpressionVerified = false;

    /**
     * indicates if there is something wrong in the expression.
     */
    private boolean isExpressionError = false;

    /**
     * the domain objectlist String from domain query
     */
    private String objectlist = null;

    /**
     * the type of domain objectlist String from domain query
     */
    private String type = null;

    private ArrayList<String> errorMsg = new ArrayList<String>();

    private ArrayList<String> domainErrorMsg = new ArrayList<String>();

    private ArrayList<String> expressionErrorMsg = new ArrayList<String>();

    /**
     * Clears all message lists and flags; locale, from, id and showErrorOnly survive. Because the
     * domain query is marked unverified, type and objectlist are cleared too.
     */
    public void resetAll() {

        clearDomainQueryErrorMsg();
        clearErrorMsg();
        clearExpressionErrorMsg();
        setIsSaved(false);
        setIsError(false);
        setIsWarningType(false);
        setIsWarningDerivation(false);
        setIsDomainQueryError(false);
        setIsDomainQueryVerified(false);
        setIsExpressionVerified(false);
        setIsExpressionError(false);
    }

    /**
     * @return error message
     */
    public String getErrorMsg() {
        if (errorMsg != null && errorMsg.size() != 0) {
            // Two messages come out as "[a, b]", brackets included, unlike
            // getDomainQueryErrorMsgString.
            return String.valueOf(errorMsg);
        }
        return "";
    }
    public int getErrorMsgSize()
    {
        if(errorMsg==null){
            return 0;
        }
        return errorMsg.size();
    }

    public boolean getShowErrorOnly() 
    {
    	return showErrorOnly;
    }

    public void setShowErrorOnly(boolean b) 
    {
    	showErrorOnly=b;
    }

    /**
     * Clears the error messages and resets the show-error-only flag.
     */
    public void clearErrorMsg() {
        // Clearing messages also turns off show-error-only mode.
        errorMsg.clear();
        showErrorOnly = false;
    }

    /**
     * @param errorMessage set error message
     */
    public void setErrorMsg(String errorMessage) {
        errorMsg.add(errorMessage);
    }

    /**
     * @return if it has error
     */
    public boolean getIsError() {
        return isError;
    }

    public void setIsError(boolean mIsError) {
        this.isError = mIsError;
    }

    /**
     * @return If it is being saved
     */
    public boolean getIsSaved() {
        return isSaved;
    }

    public void setIsSaved(boolean isSaved) {
        this.isSaved = isSaved;
    }

    /**
     * @return the origin, or an empty string if none is set
     */
    public String getFrom() {
        if (from == null) {
            return "";
        }
        return from;
    }

    public void setFrom(String mFrom) {
        this.from = mFrom;
    }

    /**
     * @return id
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void clearExpressionErrorMsg() {
        expressionErrorMsg.clear();
    }

    public void clearDomainQueryErrorMsg() {
        domainErrorMsg.clear();
    }

    /**
     * return the error message of the domain query as String
     * 
     * @return error message
     */
    public String getDomainQueryErrorMsgString() {
        if (domainErrorMsg != null && domainErrorMsg.size() != 0) {
            // Strips the outer brackets from the list text: ["x", "y"] becomes "x, y".
            String dStr = domainErrorMsg.toString();

            if (dStr.startsWith("[")) {
                dStr = dStr.substring(1);
            }
            if (dStr.endsWith("]")) {
                dStr = dStr.substring(0, dStr.length() - 1);
            }

            return dStr;

        }

        return "";
    }

    /**
     * return the error message of the domain query as an arraylist
     * 
     * @return error message
     */
    public ArrayList<String> getDomainQueryErrorMsg() {
        // Returns the live list, so changes by callers affect this state.
        return domainErrorMsg;
    }

    public void setDomainQueryError(String msg) {
        domainErrorMsg.add(msg);
    }

    /**
     * @return if there is something wrong with the domainquery
     */
    public boolean getIsDomainQueryError() {
        return isDomainQueryError;
    }

    /**
     * set is error
     * 
     * @param b
     */
    public void setIsDomainQueryError(boolean b) {
        this.isDomainQueryError = b;
    }

    /**
     * @return if it has verified the query
     */
    public boolean getIsDomainQueryVerified() {
        return isDomainQueryVerified;
    }

    /**
     * set query is verified; clears type and objectlist when not verified
     */
    public void setIsDomainQueryVerified(boolean isDomainQueryVerified) {
        this.isDomainQueryVerified = isDomainQueryVerified;
        // An unverified query can carry no result, so type and objectlist are reset to keep stale
        // values out.
        if (!isDomainQueryVerified) {
            setType(null);
            setObjectlistString(null);
        }
    }

    /**
     * @return objtype
     */
    public String getType() {
        return type;
    }

    /**
     * set objtype
     * 
     * @param type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * return the error message of the expression as an arraylist
     * 
     * @return error message
     */
    public ArrayList<String> getExpressionError() {
        return expressionErrorMsg;
    }

    /**
     * add error message to expression error message lists
     * 
     * @param msg
     */
    public void setExpressionError(String msg) {
        expressionErrorMsg.add(msg);
    }

    /**
     * @return if there is something wrong with the expression
     */
    public boolean getIsExpressionError() {
        return isExpressionError;
    }

    public void setIsExpressionError(boolean isExpressionError) {
        this.isExpressionError = isExpressionError;
    }

    /**
     * @return if it has verified the expression
     */
    public boolean getIsExpressionVerified() {
        return isExpressionVerified;
    }

    public void setIsExpressionVerified(boolean isExpressionVerified) {
        this.isExpressionVerified = isExpressionVerified;
    }
    
    /**
     * @return warning type
     */
    public boolean getIsWarningType() {
        return isWarningType;
    }
    
    public void setIsWarningType(boolean isWarning) {
        this.isWarningType = isWarning;
    }
    
    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {        
        // A null locale falls back to English, which resource lookups rely on.
        if(null != locale)
            this.locale = locale;
        else 
            this.locale = Locale.ENGLISH;
    }
    
    /**
     * @return warning derivation
     */
    public boolean getIsWarningDerivation() {
        return isWarningDerivation;
    }
    
    public void setIsWarningDerivation(boolean isWarningDerivation) {
        this.isWarningDerivation = isWarningDerivation;
    }
    
    /**
     * return the objectList as String
     * @return objectlist
     */
    public String getObjectlistString() {
        // Null is shown as "" so views need no null check.
        if(objectlist==null){
            return "";
        }
        return objectlist;
    }

    public void setObjectlistString(String objectlist) {
        this.objectlist = objectlist;
    }

}
