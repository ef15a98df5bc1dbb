/*
 * Carries an id, an old and a new version string, and an integer service code to the auditing
 * service. All four fields are set only in the constructor and are read back through getters.
 */
package com.raldaro.nitro.service.auditing;

/**
 * Used for passing change information to auditing service.
 */
public class VersionChangeInfo
{
    private String mOldVersion;
    private String mNewVersion;
    private String mID;
    private int mService;
    
    /**
     * Both versions are Strings, so swapping oldVersion and newVersion here would still compile.
     */
    public VersionChangeInfo(String id, String oldVersion, String newVersion, int service)
    {
        mID = id;
        mOldVersion = oldVersion;
        mNewVersion = newVersion;
        mService = service;
    }
    
    public String getOldVersion()
    {
        return mOldVersion;
    }
    public String getNewVersion()
    {
        return mNewVersion;        
    }
    public int getService()
    {
        return mService;
    }
    
    public String getID()
    {
        return mID;
    }
}
