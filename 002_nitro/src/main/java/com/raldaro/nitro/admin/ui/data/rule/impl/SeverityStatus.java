/*
 * Holds the current and original enabled flags of one severity level and reports whether they
 * differ. Only critical, fatal, warning and undefined levels can report a change; for any other
 * level isChanged is always false. setStatus copies both flags from another status of the same
 * level.
 */
package com.raldaro.nitro.admin.ui.data.rule.impl;

import com.raldaro.nitro.service.rule.rule.Severity;

public class SeverityStatus {
    private final int mSeverity;
    private boolean mIsEnabled;
    private boolean mIsEnabledOriginal;
    /**
     * Fixed at construction from the level; false makes isChanged ignore the flags.
     */
    private final boolean doesEnableMatter;
    
    public SeverityStatus(int severity,boolean isEnabled,boolean isEnabledOriginal){
        mSeverity = severity;
        setEnabled(isEnabled);
        setEnabledOriginal(isEnabledOriginal);
        
        if (severity == Severity.SEVERITY_CRITICAL){
            doesEnableMatter = true;
        } else if (severity == Severity.SEVERITY_FATAL){
            doesEnableMatter = true;
        } else if (severity == Severity.SEVERITY_WARNING ){
            doesEnableMatter = true;
        } else if (severity == Severity.SEVERITY_UNDEFINED ){
            doesEnableMatter = true;
        } else {
            doesEnableMatter = false;
        }
    }
    public int getSeverity() {
        return mSeverity;
    }
    public boolean isEnabled() {
        return mIsEnabled;
    }
    public void setEnabled(boolean isEnabled) {
        mIsEnabled = isEnabled;
    }
    public boolean isChanged(){
        if (!doesEnableMatter) {
            return false;
        }
        return (mIsEnabled != mIsEnabledOriginal);
    }
    public boolean isEnabledOriginal() {
        return mIsEnabledOriginal;
    }
    public void setEnabledOriginal(boolean isEnabledOriginal) {
        mIsEnabledOriginal = isEnabledOriginal;
    }
    
    /**
     * Returns false and changes nothing for null or a different level; for example, a warning
     * status cannot take flags from a critical one.
     */
    public boolean setStatus(SeverityStatus st){
        if (st==null) return false;
        if (st.getSeverity() != mSeverity) return false;
        
        setEnabled(st.mIsEnabled);
        setEnabledOriginal(st.mIsEnabledOriginal);
        return true;
    }

}
