/*
 * Samples row insert, update and delete activity on a SQL Server database by reading its
 * transaction log through fn_dblog, and publishes the counts as a tree of metric nodes.
 * startService caches the database type; scheduleSelf records the current maximum log sequence
 * number as a baseline and schedules only for SQL Server; each monitor call counts log records
 * between the baseline and a fresh maximum, then moves the baseline forward. StatusVariable
 * entries carry per-column state between calls.
 */
package com.raldaro.nitro.service.persistence;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.unit.Unit;
import com.raldaro.nitro.model.canonical.Node;
import com.raldaro.nitro.service.agent.CanonicalDataHolder;
import com.raldaro.nitro.service.agent.spi.TreeDataTransform;
import com.raldaro.nitro.service.monitor.AbstractMonitor;
import com.raldaro.nitro.service.util.JDBCHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

/**
 * Monitor for SQL Server database instance.
 */
public class SqlsvrDbMonitor extends AbstractMonitor implements SqlsvrDbMonitorMBean
{
    private static final LogCategory CAT = LogCategory.getInstance(SqlsvrDbMonitor.class);
    public  static final String NODE_DATABASE = "Database";
    
    public static final String NODE_DB_STATUS        = "Status";
    
    private DataSource mDataSource;
    private String mDatabaseName;
    private JDBCHelper.DBType mDBType;
    /**
     * One entry per counted column, created the first time that column is read.
     */
    private Map<String, StatusVariable> mStatus;
    /**
     * End of the last sampled window; null stops publishSqlsvrStatus from sampling.
     */
    private String mLastLsn; 
 
    public SqlsvrDbMonitor()
    {
        mStatus = new HashMap<String, StatusVariable>(4);
    }

    @Override
    public String getDatabaseName()
    {
        return mDatabaseName;
    }

    @Override
    public void setDatabaseName(String name)
    {
        mDatabaseName = name;
    }
    
    @Override
    protected void startService() throws Exception
    {
        //cache the DB type
        Connection conn = null;
        try
        {
            // A short-lived connection only finds the database type and is closed before the base
            // service starts, so later scheduling and monitoring can check the type.
            conn = JDBCHelper.getConnection(mDataSource);
            mDBType = JDBCHelper.getDBType(conn);
        }
        finally
        {
            JDBCHelper.cleanUp(conn);
        }
        super.startService();
    }

    
    private String grabMaxLsn() throws SQLException 
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            conn = JDBCHelper.getConnection(mDataSource);

            
            // The highest LSN in the log marks the end of the next sampling window, and null is
            // returned if the query yields no row.
            stmt = conn.prepareStatement("select max([Current LSN]) as MaxLsn from ::fn_dblog(null, null)");
            rs = stmt.executeQuery();
            if (rs.next())
            {
                return rs.getString(1);
            }
            return null;
            
        }
        catch (SQLException e)
        {
            // Error code 229 is handled as missing permission: it is logged once and null returned
            // so the monitor runs without log sampling, while any other SQL error propagates.
            if (e.getErrorCode() == 229)
            {
                CAT.ignoreException( "Unable to read SQL Server transaction log", e);
                CAT.logOnce("noPermForSqlsvrDbLog");
                return null;
            }
            throw e;
        }
        finally
        {
            JDBCHelper.cleanUp(conn, stmt, rs);            
        }
    }
    
    protected void scheduleSelf()
    {
        // The baseline is taken before scheduling so the first run has a window start, and if
        // reading it fails the monitor stays unscheduled.
        if (JDBCHelper.DBType.SqlSvr.equals(mDBType))
        {
            try
            {
                mLastLsn = grabMaxLsn();
                super.scheduleSelf();
            }
            catch (SQLException e)
            {
                // log the error; the monitor is not scheduled
                CAT.ignoreException("Failed to retrieve transaction log statistics.", e);
                CAT.log("errorObtainingStatistics");        
            }
        }
    }
    
    protected void unscheduleSelf()
    {
        if (JDBCHelper.DBType.SqlSvr.equals(mDBType))
            super.unscheduleSelf();
    }
    
    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.monitor.AbstractMonitor#
     *      monitor()
     */
    @Override
    public synchronized void  monitor()
    {
        monitorSqlsvrDatabase();
    }
    
    public void monitorSqlsvrDatabase()
    {
        Connection conn = null;
        
        try
        {
            conn = JDBCHelper.getConnection(mDataSource);
            TreeDataTransform transform = getTransform();
            
            // get status information
            mCdtFactory.pushRootContext(transform);
            transform.pushNode(NODE_DATABASE);
            // Nodes go Database, then host/database, then Status, and are popped in reverse before
            // the root context so the tree is balanced before results are read.
            transform.pushNode(DBSpaceMonitor.getCanonicalDbHostName() + "/" + mDatabaseName);
            transform.pushNode(NODE_DB_STATUS);  
            
            publishSqlsvrStatus(conn, transform);
            
            transform.popNode();
            transform.popNode();
            transform.popNode();
            mCdtFactory.popRootContext(transform);
            
            Node metrics = ((CanonicalDataHolder)transform.getResults()).getNode();
            publish(metrics);            
        }
        catch(SQLException sqle)
        {
            CAT.errorUnexpected("Error checking Oracle status.", sqle);
        }
        finally
        {
            JDBCHelper.cleanUp(conn);
        }
    }
    
    private void publishSqlsvrStatus(Connection conn, TreeDataTransform transform) throws SQLException
    {  
        
        if (!JDBCHelper.DBType.SqlSvr.equals(JDBCHelper.getDBType(conn)))
        {
            return;
        }
        
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // Without a baseline, as after error 229 in grabMaxLsn, nothing is sampled and mLastLsn
        // stays unchanged.
        if (mLastLsn == null)
            return;
        // grabMaxLsn opens its own connection, separate from conn.
        String maxLsn = grabMaxLsn();
    
        try
        {
            // grab new values of status
            stmt = conn.prepareStatement("SELECT   Sum((Case When Operation ='LOP_INSERT_ROWS' Then 1 End)) [num_rows_inserted],   Sum((Case When Operation ='LOP_MODIFY_ROW' Then 1 End)) [num_rows_updated],   Sum((Case When Operation ='LOP_DELETE_ROWS' Then 1 End)) [num_rows_deleted] FROM ::fn_dblog(null, null) logdata WHERE AllocUnitName like 'dbo.%'   AND Operation IN ('LOP_INSERT_ROWS', 'LOP_DELETE_ROWS', 'LOP_MODIFY_ROW')   AND [Current LSN] > ?   AND [Current LSN] <= ? ");
            // The window is (mLastLsn, maxLsn], so no record is counted twice, and a SUM with no
            // matching records yields NULL, which getDouble returns as 0.
            stmt.setString(1, mLastLsn);
            stmt.setString(2, maxLsn);
            rs = stmt.executeQuery();
            
            // mMonitorPeriod is scaled by 1000 into the period below, so 60 becomes 60000 ms.
            double value;
            // sampled period in milliseconds
            long sampledPeriod = 1000L * mMonitorPeriod; 
            if (rs.next())
            {
                 String[] colNames = {"num_rows_inserted", "num_rows_updated", "num_rows_deleted"};
                 for (String variableName : colNames)
                 {
                                        
                     value = rs.getDouble(variableName);
                     StatusVariable var = mStatus.get(variableName);
                     // A column's first value is only cached, so publishing starts on the next run
                     // and the first window after the baseline is not reported.
                     if (var == null)
                     {
                         var = new StatusVariable(variableName);
                         var.produceSample(value);  // cache initial value
                         mStatus.put(var.getVariableName(), var);
                         continue;
                     }
                     transform.pushNode(var.getVariableName());
                     // Later values are published under a child node named for the column with the
                     // sampled period.
                     transform.processValue(var.getUnit(), sampledPeriod, mMonitorTime, var.produceSample(value), null);
                     transform.popNode();
                 }
            }
            // Advanced only after the query succeeds, so a failed query keeps the same window
            // start for the next run.
            mLastLsn = maxLsn;
        }
        finally
        {
            JDBCHelper.cleanUp(stmt, rs);
        }
    }
    
    /*
     * Represents a monitored SQL Server status variable.
     */
    private final class StatusVariable
    {
        private final String mVariableName;
        private final Unit mUnit;
        /**
         * Set true in the only constructor, so produceSample returns each value unchanged.
         */
        private final boolean mIsSnapshot;
        
        private double mPreviousValue;
        
        StatusVariable(String variableName)
        {
            mVariableName = variableName;
            mUnit = Unit.getUnit("count/second");
            mIsSnapshot = true;
        }
        
        public String getVariableName()
        {
            return mVariableName;
        }
        
        public Unit getUnit()
        {
            return mUnit;
        }
        
        public double produceSample(double newValue)
        {
            double sample;
            if (mIsSnapshot)
            {
                sample = newValue;
            }
            else
            {
                // if value has rolled over or been reset, ignore the last amount
                if (newValue < mPreviousValue)
                {
                    sample = newValue;
                }
                else
                {
                    sample = newValue - mPreviousValue;
                }
                sample /= mMonitorPeriod;
            }
            mPreviousValue = newValue;
            return sample;
        }
    }
    
    public void setDataSource(DataSource dataSource)
    {
        mDataSource = dataSource;
    }

}
