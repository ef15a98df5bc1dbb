package com.raldaro.nitro.service.config.model.common;

/**
 * Identifies a configuration that specifically applies to an agent group
 */
public class GroupConfigIdentifier
{
    /** AgentConfig type definition that implies agent group scope */
    public static final String sGroupMemberType = "group_member";

    /** AgentConfig type definition that implies PersistableConfigModel type scope */
    public static final String sPersistableConfigType = "config";

    /**
     * Fields are only declared here; nothing in this class sets or reads them.
     */
    protected String mGroupName;

    protected String mType;

    protected String mTargetId;

    public GroupConfigIdentifier()
    {
    }
}
