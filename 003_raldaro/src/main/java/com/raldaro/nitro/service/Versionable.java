/*
 * Declares accessors for an ID, a version ID, a creation timestamp and a user-created flag on
 * serializable objects, plus a call that clears the versioning information.
 */
package com.raldaro.nitro.service;

import java.io.Serializable;
import java.sql.Timestamp;

public interface Versionable extends Serializable
{
    public String getId();

    public void setId(String id);

    public String getVersionID();

    public void setVersionID(String versionID);

    public Timestamp getCreatedTimestamp();

    public void setCreatedTimestamp(Timestamp createdTimestamp);

    public void clearVersioningInfo();

    public boolean getIsUserCreated();

    public void setIsUserCreated(boolean isUserCreated);
}
