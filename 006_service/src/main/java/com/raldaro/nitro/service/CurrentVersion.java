package com.raldaro.nitro.service;

import java.io.Serializable;

/**
 * The persisted pointer from a versionable object's ID to the version that is currently active,
 * together with whether that version was created by a user and the value of the service
 * ({@code sl.Service}) that owns the object.
 */
public class CurrentVersion implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String mID;

    private String mVersionID;

    private boolean mIsUserCreated;

    private int mService;

    public String getID()
    {
        return mID;
    }

    public void setID(String id)
    {
        mID = id;
    }

    public String getVersionID()
    {
        return mVersionID;
    }

    public void setVersionID(String versionID)
    {
        mVersionID = versionID;
    }

    public boolean getIsUserCreated()
    {
        return mIsUserCreated;
    }

    public void setIsUserCreated(boolean isUserCreated)
    {
        mIsUserCreated = isUserCreated;
    }

    public int getService()
    {
        return mService;
    }

    public void setService(int service)
    {
        mService = service;
    }
}
