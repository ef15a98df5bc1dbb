package com.raldaro.nitro.service.migration;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.migration.action.DataMigrationAction;

import java.io.PrintStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Represents a dataspan of a foglight4 agent
 */
public class Fgl4AgentDataSpan extends AbstractFgl4MigrationItem {
    /**
     * Construct a dataspan of the given agent instance
     */
    public Fgl4AgentDataSpan(Fgl4AgentInstance agentInst)
    {
        mAgentInst = agentInst;
    }

    /**
     * Set the timespan string
     */
    public void setTimeSpanStr(String str)
    {
        mTimeSpanStr = str;
    }


    /**
     * Set the end timestamp of the timespan
     */
    public void setEndTS(Timestamp ts)
    {
        mEndTS = ts;
    }

    /**
     * Return the timespan string used in the fgl4 dataspan naming rule:
     * Observations data for (timespanStr) up to (endTS)"
     *
     * @return the timespanStr of this dataspan
     */
    public String getTimeSpanStr()
    {
        return mTimeSpanStr;
    }

    /**
     * Return the end timestamp of this dataspan
     *
     * @return the end timestamp of this dataspan
     */
    public Timestamp getEndTS()
    {
        return mEndTS;
    }

    // Constructor and builders ///////////////////////////////////////////////////////////////////////
    private Fgl4AgentDataSpan()
    {
    }

    /**
     * return the agent instance to which this dataspan belongs
     *
     * @return the agent instance to which this dataspan belongs.
     */
    public Fgl4AgentInstance getAgentInstance()
    {
        return mAgentInst;
    }

    /**
     * Set the agent instance to which this dataspan belongs.
     *
     * @param agentInst Agent instance to which this dataspan belongs
     */
    void setAgentInstance(Fgl4AgentInstance agentInst)
    {
        mAgentInst = agentInst;
    }

    public String getType()
    {
        return "dataspan";
    }

    @SuppressWarnings("unchecked")
    public Collection<? extends Fgl4MigrationItem> getSubItems()
    {
        return new ArrayList<Fgl4MigrationItem>();
    }

    @SuppressWarnings("unchecked")
    public Collection<? extends Fgl4MigrationItem> getSubItems(String itemType)
    {
        return new ArrayList<Fgl4MigrationItem>();
    }

    /**
     * Dump migration status into the os stream
     *
     * @param os
     */
    public void dumpState(PrintStream os)
    {
        super.dumpState(os);

        os.println("DataSpan name: " + getDataSpanName());
        os.println("  Status: " + getMigrationStatus());
    }

    public TopologyObject getF5TopologyObject()
    {
        return mAgentInst.getF4AgentObj();
    }

    /**
     * The lock pairs with the setter, since migration threads write this status while other
     * threads read it.
     */
    public String getTransientMigrationStatus()
    {
        synchronized (this)
        {
            return mTransientMigrationStatus;
        }
    }

    /**
     * Return migration status of this dataspan
     */
    public String getMigrationStatus()
    {

        final String transientStatus = getTransientMigrationStatus();

        StringBuffer buf = new StringBuffer();
        if (isMigrationCompleted())
        {
            buf.append("migration completed");
            if (transientStatus != null)
                buf.append("(").append(transientStatus).append(")");
        } else if (transientStatus != null)
        {
            buf.append(transientStatus);
            if (!DataMigrationAction.isReady(this))
                buf.append("(not ready for migration)");
        } else
        {
            if (DataMigrationAction.isReady(this))
                buf.append("ready for migration");
            else
                buf.append("not ready for migration");
        }
        return buf.toString();
    }

    public boolean isMigrationCompleted()
    {
        // Completion is the same as the persisted flag.
        return isPersisted();
    }

    public String getItemName()
    {
        return "agent:" + mAgentInst.getAgentInstanceName() + "#" + "dataspan:" + getDataSpanName();
    }

    /**
     * Set the Migration Status to the new value
     *
     * @param transientMigrationStatus
     */
    public void setTransientMigrationStatus(String transientMigrationStatus)
    {
        synchronized (this)
        {
            mTransientMigrationStatus = transientMigrationStatus;
        }
    }

    public Fgl4Server getServer()
    {
        return mAgentInst.getServer();
    }

    /**
     * Return the name of this dataspan.
     * fgl4 dataspan naming rule:
     * Observations data for (timespanStr) up to (endTS)"
     */
    public String getDataSpanName()
    {
        // This must match the fgl4 naming format exactly. A null part is printed as "null".
        return "Observations data for (" + mTimeSpanStr + ") up to (" + mEndTS + ")";
    }


    /**
     * Set whether this dataspan is persisted
     */
    public void setPersisted(boolean persisted)
    {
        mPersisted = persisted;
    }

    /**
     * Return true if this dataspan is persisted
     */
    public boolean isPersisted()
    {
        return mPersisted;
    }

    /**
     * Clamped to the range 1..100, so 0 shows as 1% and 150 shows as 100%.
     */
    public void updateProgress(int pct)
    {
        if (pct < 1)
            pct = 1;
        if (pct > 100)
            pct = 100;
        setTransientMigrationStatus("Migration progress: " + pct + "% finished");
    }

    // Member fields ///////////////////////////////////////////////////////////////////////////////

    //This field is of transient nature, and set during a migration task.
    private transient String mTransientMigrationStatus;

    //Parts of the dataspan name: Observations data for (<timespanStr>) up to (<endTS>)
    private String mTimeSpanStr;
    private Timestamp mEndTS;

    private boolean mPersisted;


    private Fgl4AgentInstance mAgentInst;

    private static final String F4DATASPAN_TYPE = "F4DataSpan";
}
