/*
 * Holds UI state for cartridge screens: locale, origin, id, accumulated error messages, and save,
 * error, license and deploy flags. The locale and license flag are set in the constructor. The
 * license setter is private, so the license flag keeps its constructor value, while the other
 * fields are mutable properties whose getters substitute defaults for unset values.
 */
package com.raldaro.nitro.admin.ui.state.cartridge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

public class CartridgeState {
    private Locale locale;
    private String from;	
    private String id;

    /**
     * Messages accumulate until clearErrorMsg is called; setErrorMsg and setErrorMsgs append
     * rather than replace, so repeated calls keep earlier messages.
     */
    private ArrayList<String> errorMsg = new ArrayList<String>();
    private boolean isSaved = false;
    private boolean isError = false;	
    private boolean isLicensed = false;
    private boolean canDeployCartridge = false;


    public CartridgeState(Locale _locale, boolean _isLicensed) {
        setLocale(_locale);
        setIsLicensed(_isLicensed);
    } 

    public void clearErrorMsg() {
        errorMsg.clear();
    }


    public void setErrorMsg(String errorMessage) {
        errorMsg.add(errorMessage);
    }

    public void setErrorMsgs(Collection<String> eMsgs) {
        errorMsg.addAll(eMsgs);
    }

    /**
     * @return error message
     */
    public String getErrorMsg() {
        if (errorMsg != null && errorMsg.size() != 0) {
            // Joins the messages via List.toString, e.g. ["a", "b"] gives "[a, b]"; a list holding
            // a single empty string renders as "[]", which the check below turns into an empty
            // result.
            String rtnString = String.valueOf(errorMsg);
            if (rtnString.trim().equals("[]")) {
                return "";
            }
            return rtnString;
        }
        return "";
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

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {        
        // A null locale falls back to English, and this is the only place the field is assigned,
        // so getLocale never returns null.
        if (null != locale) 
            this.locale = locale;
        else 
            this.locale = Locale.ENGLISH;
    }
    
    public boolean getCanDeployCartridge() {
        return canDeployCartridge;
    }

    public void setCanDeployCartridge(boolean canDeployCartridge) {
        this.canDeployCartridge = canDeployCartridge;
    }
    
    private void setIsLicensed(boolean isLicensed) {
        this.isLicensed = isLicensed;
    }
    
    public boolean getIsLicensed() {
        return isLicensed;
    }
}
