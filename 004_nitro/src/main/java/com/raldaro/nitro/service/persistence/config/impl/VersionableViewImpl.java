/*
 * Extends the base view with versioning and cartridge metadata: a version ID, creation timestamp,
 * user-created flag, and cartridge name and version. These setters and setId assign directly
 * without calling checkNotManaged, so they still work on managed instances. clearVersioningInfo
 * resets only the version ID.
 */
package com.raldaro.nitro.service.persistence.config.impl;

import com.raldaro.nitro.service.CartridgeDeployable;
import com.raldaro.nitro.service.Versionable;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.sql.Timestamp;

/**
 * Specialization of {@link ViewImpl} that caters for the Versionable and CartridgeDeployable pattern.
 */
@Hibernated
public class VersionableViewImpl extends ViewImpl implements Versionable, CartridgeDeployable {
    
    protected String mVersionID;
    protected Timestamp mCreatedTimestamp;
    protected boolean mIsUserCreated;
    protected String mCartridgeName;
    protected String mCartridgeVersion;
    
    protected VersionableViewImpl() {
    }

    protected VersionableViewImpl(String id, String name) {
        super(id, name);
    }

    /**
     * Lets callers assign the ID after construction, since getId in the base class is final and no
     * other setter exists.
     */
    public void setId(String id) {
        mID = id;
    }

    @Override
    public String getVersionID() {
        return mVersionID;
    }

    @Override
    public void setVersionID(String versionID) {
        mVersionID = versionID;
    }

    @Override
    public Timestamp getCreatedTimestamp() {
        return mCreatedTimestamp;
    }

    @Override
    public void setCreatedTimestamp(Timestamp createdTimestamp) {
        mCreatedTimestamp = createdTimestamp;
    }

    @Override
    public boolean getIsUserCreated() {
        return mIsUserCreated;
    }

    @Override
    public void setIsUserCreated(boolean isUserCreated) {
        mIsUserCreated = isUserCreated;
    }

    @Override
    public String getCartridgeName() {
        return mCartridgeName;
    }

    @Override
    public void setCartridgeName(String componentName) {
        mCartridgeName = componentName;
    }

    @Override
    public String getCartridgeVersion() {
        return mCartridgeVersion;
    }

    @Override
    public void setCartridgeVersion(String componentVersion) {
        mCartridgeVersion = componentVersion;
    }

    /**
     * Leaves the ID, timestamp, cartridge data and user-created flag intact; only the version ID
     * becomes null.
     */
    @Override
    public void clearVersioningInfo() {
        mVersionID = null;
    }
    
    @Override
    public String toString() {
        // For example "VersionableViewImpl: name=orders; id=42; version=null" after
        // clearVersioningInfo; subclasses print their own simple name.
        return this.getClass().getSimpleName() + ": name=" + this.getName() + "; id=" + this.getId() + "; version=" + this.getVersionID();
    }
}
