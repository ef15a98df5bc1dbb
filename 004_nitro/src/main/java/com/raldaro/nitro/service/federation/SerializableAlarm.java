/*
 * Takes a snapshot of an Alarm's fields at construction so the alarm can be serialized and sent as
 * a plain value, tagged with a rule name and the URL of its originating server. The copy is
 * read-only apart from a transient local topology id, which a receiver can set to map the remote
 * object id onto a local one. getTopologyObjectID prefers that mapping and otherwise falls back to
 * the remote id. Three fields are left unread when the local build matches the version prefix
 * checked below.
 */
package com.raldaro.nitro.service.federation;

import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.service.sl.interfaces.alarm.Alarm;
import com.raldaro.nitro.util.ServerVersion;

import java.io.Serializable;
import java.util.Date;

/**
 * Simple serializable alarm.
 * 
 */
public final class SerializableAlarm implements Alarm, Serializable
{
    private static final long serialVersionUID = -8804720577814328262L;
    
    /**
     * Evaluated once, at class load, from the local product version string. When the string starts
     * with this prefix, the constructor leaves source name, rule id and user-defined data null and
     * never calls their getters on the alarm.
     */
    private static final boolean sOldServerBuild = ServerVersion.getProductVersion().startsWith("5.1.");
    
    private final String mId;
    private final String mSourceId;
    private final String mTopologyObjectId;
    private final String mMessage;
    private final boolean mAcknowledged;
    private final boolean mCleared;
    private final int mSeverity;
    private final String mClearedBy;
    private final String mAcknowledgedBy;

    private final Date mAckTs;
    private final Date mCreatedTs;
    private final Date mClearedTs;
    
    /**
     * Transient, so it is not serialized and is null on every freshly deserialized copy until
     * setLocalTopologyObjectId is called again.
     */
    private transient String mLocalTopologyObjectId;

    private final String mSourceName;
    private final String mRuleID;
    private final String mRuleName;
    private final String mServerURL;
    private DataObject mUserDefinedData;
    private final boolean mAutoAcknowledged;
    
    /** Constructor. */
    public SerializableAlarm(Alarm alarm, String ruleName, String serverURL)
    {
        mServerURL = serverURL;
        mId = alarm.getID();
        mSourceId = alarm.getSourceID();
        mTopologyObjectId = alarm.getTopologyObjectID();
        mMessage = alarm.getMessage();
        mAcknowledged = alarm.getIsAcknowledged();
        mCleared = alarm.getIsCleared();
        mSeverity = alarm.getSeverity();
        mClearedBy = alarm.getClearedBy();
        mAcknowledgedBy = alarm.getAcknowledgedBy();
        
        mAckTs = alarm.getAcknowledgedTime();
        mCreatedTs = alarm.getCreatedTime();
        mClearedTs = alarm.getClearedTime();
        mAutoAcknowledged = alarm.isAutoAcknowledged();
        
        // The rule name comes from the caller rather than the alarm, so it is kept even on builds
        // where the rule id is left null.
        mRuleName = ruleName;
        
        if (sOldServerBuild)
        {
            mSourceName = null;
            mRuleID = null;
            mUserDefinedData = null;
        }
        else
        {
            mSourceName = alarm.getSourceName();
            mRuleID = alarm.getRuleID();
            mUserDefinedData = alarm.getUserDefinedData();
        }
    }

    public String getID()
    {
        return mId;
    }

    public String getSourceID()
    {
        return mSourceId;
    }

    public boolean getIsCleared()
    {
        return mCleared;
    }

    public int getSeverity()
    {
        return mSeverity;
    }

    public String getTopologyObjectID()
    {
        // Returns the local mapping when one has been set. With none set, this method and
        // getRemoteTopologyObjectId return the same remote id.
        if (mLocalTopologyObjectId != null)
            return mLocalTopologyObjectId;
        
        return mTopologyObjectId;
    }
    
    /**
     * Returns the id copied from the source alarm, ignoring any local mapping.
     */
    public String getRemoteTopologyObjectId()
    {
        return mTopologyObjectId;
    }
    
    public void setLocalTopologyObjectId(String topologyObjectId)
    {
        mLocalTopologyObjectId = topologyObjectId;
    }

    public String getMessage()
    {
        return mMessage;
    }

    public boolean getIsAcknowledged()
    {
        return mAcknowledged;
    }

    public Date getCreatedTime()
    {
        return mCreatedTs;
    }

    public Date getClearedTime()
    {
        return mClearedTs;
    }

    public Date getAcknowledgedTime()
    {
        return mAckTs;
    }

    public String getClearedBy()
    {
        return mClearedBy;
    }

    public String getAcknowledgedBy()
    {
        return mAcknowledgedBy;
    }

    public String getSourceName()
    {
        return mSourceName;
    }

    public String getRuleID()
    {
        return mRuleID;
    }

    public String getRuleName()
    {
        return mRuleName;
    }

    public DataObject getUserDefinedData()
    {
        return mUserDefinedData;
    }

    public String getOriginatingServerURL()
    {
        return mServerURL;
    }

    public boolean isAutoAcknowledged()
    {
        return mAutoAcknowledged;
    }
}
