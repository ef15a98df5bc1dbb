package com.raldaro.nitro.admin.ui.state.license.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.state.license.LicenseState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * License page state that adds the upload form fields and the set of cartridge names the server is
 * licensed for.
 */
public class InstallLicenseGridState extends LicenseState {

    private final static LogCategory CAT = LogCategory.getInstance(InstallLicenseGridState.class);
    
    // filename
    private String fileName;

    // selected items from UI
    private List<String> selectedItems;

    // UI radio selection
    private boolean selectUpload;

    // set of the names of the cartridges that the server is licensed for, or "all"
    private Set<String> cartridgeLicenseNames;
    
    // flag used to handle previous error
    private boolean fromError;
        
    
    /**
     * Constructor
     */
    public InstallLicenseGridState(boolean featureCartridgeInstallation, boolean featureConfigurationManagement, boolean featureDataArchivingTrending, boolean featureHighAvailability, boolean featureLdapIntegration,
                                   boolean featurePerformanceCalendars, boolean featureRequestTraceAnalysis, Locale locale) {
        
        super(featureCartridgeInstallation, featureConfigurationManagement, featureDataArchivingTrending, featureHighAvailability, featureLdapIntegration, featurePerformanceCalendars, featureRequestTraceAnalysis);
        
        // Starts with empty collections and upload selected, so a fresh page has no selection and
        // the upload option is chosen.
        selectedItems = new ArrayList<String>();
        selectUpload = true;
        cartridgeLicenseNames = new TreeSet<String>();
        fromError = false;
        // Runs after super because the base constructor does not set the locale. A null locale
        // becomes English here.
        setLocale(locale);
    }

    /**
     * Get list of selected items from UI
     */
    public List<String> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Set list of selected items from UI
     * 
     * @param mSelectedItems
     */
    public void setSelectedItems(List<String> mSelectedItems) {

        // Stores the caller's list itself, and it may be null, unlike the list the constructor
        // creates.
        selectedItems = mSelectedItems;
    }

    /**
     * Get file name
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Set file name
     * 
     * @param fileName
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Get UI Radio selection
     */
    public boolean getSelectUpload() {
        return selectUpload;
    }

    /**
     * Set UI Radio selection
     * 
     * @param selectUpload
     */
    public void setSelectUpload(boolean selectUpload) {
        this.selectUpload = selectUpload;
    }

    /**
     * Return true if any cartridge could be installed on the server
     */
    public boolean getIsAllCartridgesLicensed() {
        // Treats null, an empty set, or any set containing "all" as unrestricted. For example,
        // {"all", "x"} still returns true.
        if (cartridgeLicenseNames == null) {
            return true;
        } else if (cartridgeLicenseNames.size() == 0 || cartridgeLicenseNames.contains("all")) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Get cartridge names that could be installed on the server
     */
    public Set<String> getCartridgeLicenseNames() {
        if (cartridgeLicenseNames != null) {
            return cartridgeLicenseNames;
        } else {
            // Hands back a new empty set instead of null, but changes to that set are not kept.
            return new TreeSet<String>();
        }
    }

    /**
     * Set cartridge names that could be installed on the server
     * @param cLicenseNames
     */
    public void setCartridgeLicenseNames(Set<String> cLicenseNames) {
        // Copies into the existing sorted set rather than taking the caller's set, so later
        // changes to the argument have no effect here. A null argument makes addAll throw after
        // the clear has already emptied the set.
        cartridgeLicenseNames.clear();
        cartridgeLicenseNames.addAll(cLicenseNames);
    }
    
    
    /**
     * @param fromError the fromError to set
     */
    public void setFromError(boolean fromError) {
        this.fromError = fromError;
    }

    /**
     * @return the fromError
     */
    public boolean getFromError() {
        return fromError;
    }
    
}
