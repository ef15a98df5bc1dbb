/*
 * Holds the state of a license page between requests: a locale, saved, error and from-license
 * flags, a growing list of error messages, a "from" string, and seven server feature flags. The
 * constructor sets only the feature flags, and it does so through their setters. Every other field
 * keeps its declared default (false, an empty list or null) until a caller sets it. Error messages
 * build up through setErrorMsg and are removed only by clearErrorMsg. The getters for from and
 * locale turn null into safe values in different places: getFrom on read, setLocale on write.
 */
package com.raldaro.nitro.admin.ui.state.license;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Supports state storage for license pages 
 *
 */

public class LicenseState {
    
    /**
     * Null until setLocale is called, because no constructor sets it, so getLocale can return null
     * on a new instance.
     */
    private Locale locale;
    
    // flag for saved or not
    private boolean isSaved = false;
    
    // flag for error or not
    private boolean isError = false;
    
    // flag for save from license page
    private boolean isFromLicense = false;
    
    // error message
    private ArrayList<String> errorMsg = new ArrayList<String>();
    
    // used to preserve from flag in the case of errors
    private String from;

    // server feature cartridgeInstallation 
    private boolean serverfeatureCartridgeInstallation = false;
    
    // server feature configurationManagement 
    private boolean serverfeatureConfigurationManagement = false;
    
    // server feature dataArchivingTrending 
    private boolean serverfeatureDataArchivingTrending = false;
    
    // server feature highAvailability 
    private boolean serverfeatureHighAvailability = false;
    
    // server feature ldapIntegration 
    private boolean serverfeatureLdapIntegration = false;
    
    // server feature performanceCalendars 
    private boolean serverfeaturePerformanceCalendars = false;
    
    // server feature requestTraceAnalysis 
    private boolean serverfeatureRequestTraceAnalysis = false;
    

    
    /**
     * The arguments map in order onto the seven feature flags. For example, passing (true, false,
     * false, false, false, false, true) turns on only cartridge installation and request trace
     * analysis.
     */
    public LicenseState(boolean featureCartridgeInstallation, boolean featureConfigurationManagement, boolean featureDataArchivingTrending, boolean featureHighAvailability, boolean featureLdapIntegration,
                        boolean featurePerformanceCalendars, boolean featureRequestTraceAnalysis){
        
        setServerfeatureCartridgeInstallation(featureCartridgeInstallation);
        setServerfeatureConfigurationManagement(featureConfigurationManagement);
        setServerfeatureDataArchivingTrending(featureDataArchivingTrending);
        setServerfeatureHighAvailability(featureHighAvailability);
        setServerfeatureLdapIntegration(featureLdapIntegration);
        setServerfeaturePerformanceCalendars(featurePerformanceCalendars);
        setServerfeatureRequestTraceAnalysis(featureRequestTraceAnalysis);

    }
 
    /**
     * Get error messages
     */
    public ArrayList<String> getErrorMsg() {
        // Returns the live list rather than a copy, so a caller that adds or removes entries
        // changes this state directly.
        return this.errorMsg;
    }

    public void clearErrorMsg()
    {
        // Empties only the message list. The isError flag keeps its value, so a caller must also
        // call setIsError(false) to reset the error state.
        this.errorMsg.clear();
    }
    
    public void setErrorMsg(String errorMessage) {
        // Appends rather than replaces: calls with "a" and then "b" leave ["a", "b"], and
        // duplicate messages are kept.
        this.errorMsg.add(errorMessage);
    }

    /**
     * get error flag
     */
    public boolean getIsError() {
        return this.isError;
    }
    
    /**
     * set error flag
     */
    public void setIsError(boolean mIsError) {
        this.isError = mIsError;
    }

    /**
     * get isSaved flag
     */
    public boolean getIsSaved() {
        return isSaved;
    }

    /**
     * set IsSaved flag
     */
    public void setIsSaved(boolean isSaved) {
        this.isSaved = isSaved;
    }

    /**
     * Get Previous Action
     */
    public String getFrom() {
        // Turns null into "" so pages can show or compare the value without a null check. An unset
        // value and an explicit "" therefore look the same to callers.
        if (from == null) {return("");}
        return from;
    }
    
    /**
     * Set previous Action
     */
    public void setFrom(String mFrom) {
        from = mFrom;
    }
    
    /**
     * Get the preferred locale
     */
    public Locale getLocale() {
        return locale;
    }
    
    /**
     * Set the preferred locale
     */
    public void setLocale(Locale locale) {
        // A null argument falls back to English, so once this method has been called getLocale
        // never returns null.
        if (locale != null) {
            this.locale = locale;
        } else {
            this.locale = Locale.ENGLISH;
        }
    }
    
    public boolean getServerfeatureHighAvailability() {
        return serverfeatureHighAvailability;
    }

    public void setServerfeatureHighAvailability(boolean serverfeatureHighAvailability) {
        this.serverfeatureHighAvailability = serverfeatureHighAvailability;
    }

    public boolean getServerfeatureCartridgeInstallation() {
        return serverfeatureCartridgeInstallation;
    }

    public void setServerfeatureCartridgeInstallation(boolean serverfeatureCartridgeInstallation) {
        this.serverfeatureCartridgeInstallation = serverfeatureCartridgeInstallation;
    }

    public boolean getServerfeatureConfigurationManagement() {
        return serverfeatureConfigurationManagement;
    }

    public void setServerfeatureConfigurationManagement(boolean serverfeatureConfigurationManagement) {
        this.serverfeatureConfigurationManagement = serverfeatureConfigurationManagement;
    }

    public boolean getServerfeatureDataArchivingTrending() {
        return serverfeatureDataArchivingTrending;
    }

    public void setServerfeatureDataArchivingTrending(boolean serverfeatureDataArchivingTrending) {
        this.serverfeatureDataArchivingTrending = serverfeatureDataArchivingTrending;
    }

    public boolean getServerfeatureLdapIntegration() {
        return serverfeatureLdapIntegration;
    }

    public void setServerfeatureLdapIntegration(boolean serverfeatureLdapIntegration) {
        this.serverfeatureLdapIntegration = serverfeatureLdapIntegration;
    }

    public boolean getServerfeaturePerformanceCalendars() {
        return serverfeaturePerformanceCalendars;
    }

    public void setServerfeaturePerformanceCalendars(boolean serverfeaturePerformanceCalendars) {
        this.serverfeaturePerformanceCalendars = serverfeaturePerformanceCalendars;
    }

    public boolean getServerfeatureRequestTraceAnalysis() {
        return serverfeatureRequestTraceAnalysis;
    }

    public void setServerfeatureRequestTraceAnalysis(boolean serverfeatureRequestTraceAnalysis) {
        this.serverfeatureRequestTraceAnalysis = serverfeatureRequestTraceAnalysis;
    }

    /**
     * get isFromLicense flag
     */
    public boolean getIsFromLicense() {
        return isFromLicense;
    }

    /**
     * set isFromLicense flag
     */
    public void setIsFromLicense(boolean isSaveFromLicense) {
        // The parameter name differs from the field name, but this sets the same flag that
        // getIsFromLicense returns.
        this.isFromLicense = isSaveFromLicense;
    }

}
