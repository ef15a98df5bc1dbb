/*
 * Measures how much storage each table of the configured database uses and publishes the figures
 * as a metric tree. startService must run first: it detects the database type from a live
 * connection and, for Oracle, caches maps from index, LOB and LOB-index names to their tables.
 * Each monitor() tick increments a counter, and only every mSpaceCheckIntervals-th tick runs a
 * space check. That check collects TableStatus records, plus tablespace records for Oracle,
 * through a query path chosen by database type, then builds nodes through TreeDataTransform
 * push/pop pairs and publishes them. retrieveTableSizes uses the same collection path on demand,
 * without the tick counter.
 */
package com.raldaro.nitro.service.persistence;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.unit.Unit;
import com.raldaro.common.util.Debug;
import com.raldaro.common.util.HostUtils;
import com.raldaro.nitro.model.canonical.Node;
import com.raldaro.nitro.service.agent.CanonicalDataHolder;
import com.raldaro.nitro.service.agent.spi.TreeDataTransform;
import com.raldaro.nitro.service.monitor.AbstractMonitor;
import com.raldaro.nitro.service.scheduler.InternalSchedulerException;
import com.raldaro.nitro.service.util.JDBCHelper;
import com.raldaro.nitro.service.util.db.DatabaseAdapter;

import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.sql.DataSource;

/**
 * Through the MBean interface, the database name, detected type, space-check period and on-demand
 * table sizes are exposed, while scheduling, publishing and mMonitorPeriod/mMonitorTime come from
 * AbstractMonitor.
 */
public class DBSpaceMonitor extends AbstractMonitor implements DBSpaceMonitorMBean
{
   /**
    * Name of a system property whose mere presence, with any value, makes the first monitor() tick
    * run a space check (see startService).
    */
   private static final String DBMONITOR_SPACE_CHECKONSTARTUP = "foglight.dbmonitor.space.checkonstartup";
   /**
    * getCanonicalHostName uses this to tell a numeric address from a host name; only matching
    * strings get a reverse lookup.
    */
   private static final Pattern sIPAddrPattern = Pattern.compile("^\\d{1,3}\\.\\d{1,3}.\\d{1,3}.\\d{1,3}$");
   private static final LogCategory CAT = LogCategory.getInstance(DBSpaceMonitor.class);

   /**
    * Column labels read from each row of MySQL's SHOW TABLE STATUS result in getMySQLTableStatus.
    */
   private static final String MYSQL_COL_NAME = "Name";
   private static final String MYSQL_COL_ROWS = "Rows";
   private static final String MYSQL_COL_AVG_ROW_LENGTH = "Avg_row_length";
   private static final String MYSQL_COL_INDEX_LENGTH = "Index_length";
   private static final String MYSQL_COL_DATA_LENGTH = "Data_length";
   
   // Node names
   
   public static final String NODE_DATABASE = "Database";
   /**
    * Child node names pushed in publishMetrics; DatabaseAttr holds the whole-database size, and
    * Table holds one child per table.
    */
   public static final String NODE_DB_ATTR = "DatabaseAttr";
   public static final String NODE_MON_HOST = "MonitoredHost";
   public static final String NODE_TABLE = "Table";
   
// Metric names
   
   public static final String METRIC_DB_SIZE = "Database Size";
   /**
    * Leaf metric names written under each table node; per-table length metrics are skipped when
    * their value is still -1.
    */
   public static final String METRIC_NUM_ROWS = "Number Rows";
   public static final String METRIC_DATA_LEN = "Data Length";
   public static final String METRIC_INDEX_LEN = "Index Length";
   public static final String METRIC_AVG_ROW_LEN = "Avg Row Length";
   public static final String METRIC_MAX_DATA_LEN = "Max Data Length";

   public static final String METRIC_NUM_ROWS_PURGED = "Num Rows Purged";
   /**
    * Published directly under the service context, counting the TableStatus entries of the current
    * check.
    */
   public static final String METRIC_NUM_TABLES = "Num Tables Monitored";
   
   // Oracle object types
   private static final String SEG_TYPE_TABLE = "TABLE";
   /**
    * Values of the segment_type column in Oracle's user_segments; TABLE and INDEX are also matched
    * against the row_type column built by the SQL Server query.
    */
   private static final String SEG_TYPE_INDEX = "INDEX";
   private static final String ORA_SEG_TYPE_LOB = "LOBSEGMENT";
   private static final String ORA_SEG_TYPE_LOBINDEX = "LOBINDEX";
   
   /**
    * Parent node for per-tablespace metrics, filled only from Oracle data; for other database
    * types the list is empty, so this node gets no children.
    */
   private static final String NODE_TABLESPACE = "Tablespace";

   private static final String METRIC_TABLESPACE_SIZE = "Tablespace Size";
   private static final String METRIC_TABLESPACE_FREE_SIZE = "Free Size";
   
   /**
    * Used as the owner bound in the Oracle lookups (upper-cased), matched case-insensitively
    * against TABLE_SCHEM on the generic metadata path, and appended to the host in the database
    * node name.
    */
   private String mDatabaseName;
   private DataSource mDataSource;
   /**
    * Divided by mMonitorPeriod in startService, so both must use the same unit; addMetric
    * multiplies it by 1000 as a sample period, just as scheduleSelf does with mMonitorPeriod.
    */
   private long mSpaceCheckPeriod;

   /**
    * Ticks since the last space check; it is reset to 0 whenever a check runs.
    */
   private int mRunCount;
   /**
    * Integer division truncates, for example 3600 / 60 gives 60 and 90 / 60 gives 1; a result of 0
    * makes every tick run a check, because mRunCount >= 0 always holds.
    */
   private int mSpaceCheckIntervals;
   /**
    * Set only in startService; checkDBUsage and getDatabaseType read it afterwards.
    */
   private JDBCHelper.DBType mDBType;
   
   /**
    * Oracle index name to owning table, used to add INDEX segment bytes to that table's index
    * length.
    */
   private Map<String, String> mIndexTableNames;
   /**
    * Oracle LOB segment name to owning table; the bytes of these segments are added to the table's
    * data length.
    */
   private Map<String, String> mLOBTableNames;
   /**
    * Oracle LOB index name to owning table; the bytes of these segments are added to the table's
    * index length.
    */
   private Map<String, String> mLOBIndexNames;

   public String getDatabaseName()
   {
      return mDatabaseName;
   }

   public void setDatabaseName(String databaseName)
   {
      mDatabaseName = databaseName;
   }
   
   public String getDatabaseType()
   {
      // String.valueOf yields "null" until startService has detected the type.
      return String.valueOf(mDBType);
   }

   protected void startService() throws Exception
   {
      Connection conn = null;
      try
      {
         // The connection is closed in finally even if an Oracle load throws; the exception then
         // propagates, and the base-class startup is not reached.
         conn = JDBCHelper.getConnection(mDataSource);
         mDBType = JDBCHelper.getDBType(conn);
         
         if (JDBCHelper.DBType.Unknown.equals(mDBType))
         {
            // Only logged; checkDBUsage's default branch later covers Unknown through JDBC
            // metadata.
            CAT.log("unknownDatabase");
         }
         else if (JDBCHelper.DBType.Oracle.equals(mDBType))
         {
            // Both maps must exist before getOracleTableStatus can attribute INDEX, LOBSEGMENT and
            // LOBINDEX segments to tables.
            loadOracleIndexNames(conn);
            loadOracleLobInfo(conn);
         }
      }
      finally
      {
         JDBCHelper.cleanUp(conn);
      }
      
      mSpaceCheckIntervals = (int) (mSpaceCheckPeriod / mMonitorPeriod);
      if (System.getProperties().containsKey(DBMONITOR_SPACE_CHECKONSTARTUP))
      {
          // Priming the counter means the first monitor() call raises it to intervals + 1, which
          // reaches the threshold, so the check runs at once instead of after a full period.
          mRunCount = mSpaceCheckIntervals;
      }
      
      // Type detection and the Oracle caches are completed before the base class starts the
      // monitor.
      super.startService();
   }

   @Override
   protected void scheduleSelf()
   {
      // The first run is fixed at 120000 ms from now, then it repeats every mMonitorPeriod * 1000
      // ms; a scheduling failure is logged, not rethrown.
      try
      {    		
         // first sample two minutes after scheduling
         mScheduler.schedule(this, System.currentTimeMillis() + 120000L, mMonitorPeriod * 1000L);
      }
      catch (InternalSchedulerException e)
      {
         CAT.log("errorSchedulingMonitor", new Object[] { getServiceName() }, e);
      }
   }

   @Override
   public synchronized void monitor()
   {
	  // Runs under the instance lock; with mSpaceCheckIntervals = 3, calls 1 and 2 only count, and
	  // call 3 reaches 3 >= 3, resets the counter and checks.
	  mRunCount++;
      if (mRunCount >= mSpaceCheckIntervals) {
     	 mRunCount = 0;
     	 checkDBSpaceUsage();
      }      
   }
   
   private void checkDBSpaceUsage()
   {
	   List<TableStatus> tableStats = new ArrayList<TableStatus>();
	   List<OracleTablespaceStatus> tablespaceStats = new ArrayList<OracleTablespaceStatus>();
	   
	   checkDBUsage(tableStats, tablespaceStats);
	   // Nothing is published when no table was found or when the query path failed and left the
	   // lists empty.
	   if (!tableStats.isEmpty())
	   {
           publishMetrics(tableStats, tablespaceStats);
	   }
   }
   
   /**
    * Appends results into the caller's lists; an SQLException is logged and leaves them untouched,
    * while other exceptions propagate after the connection is released.
    */
   private void checkDBUsage(List<TableStatus> tableStats, List<OracleTablespaceStatus> tablespaceStats)
   {
	   List<TableStatus> statusList = null;
	   List<OracleTablespaceStatus> tsstatList = null;
       Connection conn = null;
       try
       {
           conn = JDBCHelper.getConnection(mDataSource);
           switch(mDBType)
           {
           case MySQL:
              statusList = getMySQLTableStatus(conn);
              break;
           case Oracle:
              // Index 0 holds the TableStatus list and index 1 the tablespace list; these casts
              // rely on the order built at the end of getOracleTableStatus.
              ArrayList<?>[] stats = getOracleTableStatus(conn);
              statusList = (List<TableStatus>)stats[0];
              tsstatList = (List<OracleTablespaceStatus>)stats[1];
              break;
           case SqlSvr:
        	   statusList = getSqlSvrTableStatus(conn);
        	   break;
           default:
              // Any other type, Unknown included, yields only table names and row counts, so the
              // length fields stay -1.
              statusList = getTableStatusFromJDBCMetadata(conn);
              break;
           }
       }
       catch (SQLException sqle)
       {
           CAT.log("errorCheckingDbSpace", sqle);
       }
       finally
       {
           JDBCHelper.cleanUp(conn);
       }
       if (Debug.DEBUG && statusList != null)
       {
           CAT.debug("Have statuses for " + statusList.size() + " tables: " + statusList);
       }
       if (statusList != null)
       {
    	   tableStats.addAll(statusList);
       }
       if (tsstatList != null)
       {
    	   tablespaceStats.addAll(tsstatList);
       }
   }
   
   @Override
   public Map<String, Long> retrieveTableSizes()
   {
	   // Runs a full collection on each call, independent of the tick counter, and publishes
	   // nothing.
	   List<TableStatus> tableStats = new ArrayList<TableStatus>();
	   List<OracleTablespaceStatus> tablespaceStats = new ArrayList<OracleTablespaceStatus>();
	   checkDBUsage(tableStats, tablespaceStats);
	   
       Map<String, Long> tableSizes = new HashMap<String, Long>(4);
       for (TableStatus status : tableStats)
       {
    	   // Keys are lower-cased with the default locale, so names differing only in case share
    	   // one entry and the later one wins; for example, data 4096 plus index 1024 gives 5120.
    	   tableSizes.put(status.mTableName.toLowerCase(Locale.getDefault()), status.mDataLength + status.mIndexLength);
       }
       
	   return tableSizes;
   }

   public static String getCanonicalDbHostName()
   {
	   String result = "127.0.0.1";
	   // Resolved on every call from the database host system property.
	   result = getCanonicalHostName(System.getProperty("foglight.database.host"));
	   return result;
   }
   
   /**
    * Loopback names, and any name or address belonging to this machine, map to HostUtils' best
    * host name, so a local database reports under the same host as the server; a numeric address
    * gets a reverse DNS lookup, and any other name is only lower-cased, for example "DBHOST01"
    * becomes "dbhost01"; a failed lookup returns "localhost".
    */
   public static String getCanonicalHostName(String dbHostName)
   {
      String result = "localhost";
      try
      {
         if (dbHostName.equals("127.0.0.1") || dbHostName.equals("localhost"))
         {
            return HostUtils.getBestHostName();
         }
         else if (HostUtils.getValidHostNames().contains(dbHostName) || HostUtils.getValidIpAddresses().contains(dbHostName))
         {
            return HostUtils.getBestHostName();
         }
         else
         {
            if (sIPAddrPattern.matcher(dbHostName).matches())
            {
                return InetAddress.getByName(dbHostName).getCanonicalHostName().toLowerCase(Locale.getDefault());
            }
            else
            {
                return dbHostName.toLowerCase(Locale.getDefault());
            }
         }
      }
      catch (UnknownHostException e)
      {
         CAT.ignoreException("Unable to get canonical host name", e);
         return result;
      }
   }
   
   private void publishMetrics(List<TableStatus> statusList, List<OracleTablespaceStatus> tsstatList)
   {
       // Builds Database > "<host>/<database>" > {MonitoredHost > <host>, DatabaseAttr, Table,
       // Tablespace}; every pushNode needs a matching popNode so later nodes land at the intended
       // depth.
       TreeDataTransform transform = getTransform();

       // This transform will construct metrics by pushing and popping children.  First we need to create and enter a root context
       mCdtFactory.pushRootContext(transform);

       // Now we can create any child as we usually do with MBean tree nodes
       transform.pushNode(NODE_DATABASE);
       // A single node name whose host part comes from getCanonicalDbHostName, for example
       // "dbhost01/mydb".
       transform.pushNode(getCanonicalDbHostName() + "/" + mDatabaseName);
       transform.pushNode(NODE_MON_HOST);

       //Parenthetical reference to host
       String dbHostName = System.getProperty("foglight.database.host");
       transform.pushNode(getCanonicalHostName(dbHostName));
       // The host node carries no metrics and is closed at once; the next pop leaves
       // MonitoredHost, so DatabaseAttr becomes its sibling.
       transform.popNode();
       
       transform.popNode();
       
       // Sums data plus index bytes over all tables; for example, tables with (1000, 200) and
       // (3000, 0) give 4200.
       long dbSize = 0;
       for (TableStatus status : statusList)
       {
          dbSize += status.mDataLength + status.mIndexLength;
       }
       
       transform.pushNode(NODE_DB_ATTR);
       addMetric(transform, METRIC_DB_SIZE, dbSize, Unit.BYTE);
       transform.popNode();
       
       transform.pushNode(NODE_TABLE);
       for (TableStatus status : statusList)
       {
          transform.pushNode(status.mTableName);
          
          // Row count is always published, while each length metric below is published only when
          // it is not the -1 "not measured" marker.
          addMetric(transform, METRIC_NUM_ROWS, status.mNumberRows, Unit.COUNT);
          if (status.mDataLength != -1)
          {
             addMetric(transform, METRIC_DATA_LEN, status.mDataLength, Unit.BYTE);
          }
          
          if (status.mIndexLength != -1)
          {
             addMetric(transform, METRIC_INDEX_LEN, status.mIndexLength, Unit.BYTE);
          }
          
          if (status.mAvgRowLength != -1)
          {
             addMetric(transform, METRIC_AVG_ROW_LEN, status.mAvgRowLength, Unit.BYTE);
          }
          
          transform.popNode();
       }
       transform.popNode();

       if (tsstatList != null)
       {
           // checkDBSpaceUsage always passes a non-null list, so this node is created for every
           // database type.
           transform.pushNode(NODE_TABLESPACE);
           for (OracleTablespaceStatus status : tsstatList)
           {
              transform.pushNode(status.mTablespaceName);

              addMetric(transform, METRIC_TABLESPACE_SIZE, status.mSize, Unit.BYTE);
              addMetric(transform, METRIC_TABLESPACE_FREE_SIZE, status.mFreeSize, Unit.BYTE);
              
              transform.popNode();
           }
           transform.popNode();
       }
       
       // These two pops close the "<host>/<database>" node and the Database node opened at the top
       // of this method.
       transform.popNode(); // leave child context
       transform.popNode(); // leave child context

       // Now we have all of our child metrics representing the state of the monitored system and we can enter our service context
       mCdtFactory.pushServiceContext(transform, getName(), getServiceName());

       // The bottom most context must be a service context so we can push metrics as direct children of that context so they will appear
       // at the bottom of the metric tree.
       addMetric(transform, METRIC_NUM_TABLES, statusList.size(), Unit.COUNT);
       // Elapsed milliseconds from mMonitorTime to the end of building the tree.
       addMetric(transform, "Processing Time", System.currentTimeMillis() - mMonitorTime, Unit.MILLISECOND);

       // The order of push and pop is important.  When you push a context, it will be nested/child to your current position 
       // so whenever you push something follow it with a pop.
       mCdtFactory.popServiceContext(transform);

       // We have to remember to pop our root context as well!
       mCdtFactory.popRootContext(transform);

       // Now get everything we have transformed and publish it for this monitor.
       Node metrics = ((CanonicalDataHolder)transform.getResults()).getNode();

       // The tree holds the root context, with the database nodes and service-context metrics
       // beneath it.
       publish(metrics);       
   }

   /**
    * Per-table accumulator: -1 lengths mean "not measured" and are skipped in publishMetrics, and
    * the row count starts at 0.
    */
   protected class TableStatus {
      protected String mTableName;
      protected long mNumberRows;
      protected long mDataLength = -1;
      protected long mIndexLength = -1;
      protected long mAvgRowLength = -1;
      
      public String toString()
      {
          return "Name: " + mTableName + "; Num Rows: " + mNumberRows + "; Data Length: " + mDataLength +
                 "; Index Length: " + mIndexLength + "; Avg Row Length: " + mAvgRowLength;
      }      
   }

   /**
    * Per-tablespace accumulator: mSize sums the bytes of the user's segments seen in that
    * tablespace, and mFreeSize comes from user_free_space; both start at 0.
    */
   protected class OracleTablespaceStatus {
      protected String mTablespaceName;
      protected long mSize;
      protected long mFreeSize;
      
      public String toString()
      {
          return "Name: " + mTablespaceName + "; Size: " + mSize + "; FreeSize: " + mFreeSize;
      }      
   }

   /**
    * Takes the values from MySQL's SHOW TABLE STATUS, one row per table, without further
    * arithmetic.
    */
   private List<TableStatus> getMySQLTableStatus(Connection conn) throws SQLException
   {
      Statement stmt = null;
      ResultSet rs = null;
      Statement rowCountStmt = null;
      try
      {
         stmt = conn.createStatement();
         rowCountStmt = conn.createStatement();
         
         rs = stmt.executeQuery("SHOW TABLE STATUS");
         List<TableStatus> results = new ArrayList<TableStatus>();
         while (rs.next())
         {
            TableStatus status = new TableStatus();
            status.mTableName = rs.getString(MYSQL_COL_NAME);
            status.mNumberRows = rs.getInt(MYSQL_COL_ROWS);
            status.mDataLength = rs.getLong(MYSQL_COL_DATA_LENGTH);
            status.mIndexLength = rs.getLong(MYSQL_COL_INDEX_LENGTH);
            status.mAvgRowLength = rs.getLong(MYSQL_COL_AVG_ROW_LENGTH);
            results.add(status);
         }
         return results;
      }
      finally
      {
         JDBCHelper.cleanUp(stmt, rs);
         JDBCHelper.cleanUp(rowCountStmt);
      }      
   }
   
   /**
    * Lists every table visible through JDBC metadata (any catalog, schema and type) and keeps
    * those whose schema equals mDatabaseName ignoring case; rows with a null schema are dropped.
    */
   private List<TableStatus> getTableStatusFromJDBCMetadata(Connection conn) throws SQLException
   {
      List<TableStatus> results = new ArrayList<TableStatus>();
      ResultSet rs = null;
      try
      {
         DatabaseMetaData dbmd = conn.getMetaData();
         rs = dbmd.getTables(null, null, "%", null);
         while (rs.next())
         {
            if (Debug.DEBUG && Debug.DEBUG_LEVEL > 1)
            {
               CAT.debug("Found table: Catalog=" + rs.getString("TABLE_CAT") + 
                  " Schema=" + rs.getString("TABLE_SCHEM") +
                  " Table=" + rs.getString("TABLE_NAME"));
            }
            String tableSchema = rs.getString("TABLE_SCHEM");
            if (tableSchema != null && mDatabaseName.equalsIgnoreCase(tableSchema))
            {
               TableStatus status = new TableStatus();
               status.mTableName = rs.getString("TABLE_NAME");
               results.add(status);
            }
         }
      }
      finally
      {
         JDBCHelper.cleanUp(rs);
      }
      
      // Counted after the metadata result set is closed; lengths remain -1 on this path.
      getRowCounts(conn, results);
      
      return results;
   }
   
   /**
    * Reuses one Statement and closes each result set before the next query; an SQLException on any
    * table stops the loop and propagates, so checkDBUsage logs it and publishes nothing that tick.
    */
   private void getRowCounts(Connection conn, List<TableStatus> tables) throws SQLException 
   {
      Statement rowCountStmt = null;
      try
      {
         rowCountStmt = conn.createStatement();
         for (TableStatus tableStatus : tables)
         {
            ResultSet rowCountRS = null;
            try
            {
               // Sends one COUNT(*) query per table, each a full round trip.
               rowCountRS = rowCountStmt.executeQuery("SELECT COUNT(*) FROM " + tableStatus.mTableName);
               if(rowCountRS.next())
               {
                  tableStatus.mNumberRows = rowCountRS.getLong(1);
                  if (Debug.DEBUG)
                  {
                     CAT.debug("Number rows in table " + tableStatus.mTableName + 
                        "=" + tableStatus.mNumberRows);
                  }
               }
            }
            finally
            {
               JDBCHelper.cleanUp(rowCountRS);
            }
         }
      }
      finally
      {
         JDBCHelper.cleanUp(rowCountStmt);
      }
   }
   
   /**
    * Oracle stores unquoted identifiers in upper case, so the owner is bound upper-cased; a fresh
    * map replaces any earlier one, and a duplicate index name keeps the last table read.
    */
   private void loadOracleIndexNames(Connection conn) throws SQLException
   {
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      try
      {
         pstmt = conn.prepareStatement("SELECT index_name, table_name " +
            "  FROM all_indexes " +
            " WHERE owner = ?");
         pstmt.setString(1, mDatabaseName.toUpperCase(Locale.getDefault()));
         rs = pstmt.executeQuery();
         mIndexTableNames = new HashMap<String, String>(4);
         while (rs.next())
         {
            mIndexTableNames.put(rs.getString(1), rs.getString(2));            
         }
      }
      finally
      {
         JDBCHelper.cleanUp(pstmt, rs);
      }
   }

   /**
    * Each all_lobs row describes one LOB column; its data segment and its index both map to the
    * same table.
    */
   private void loadOracleLobInfo(Connection conn) throws SQLException
   {
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      try
      {
         pstmt = conn.prepareStatement("SELECT table_name, segment_name, index_name " +
            "  FROM all_lobs " +
            " WHERE owner = ?");
         pstmt.setString(1, mDatabaseName.toUpperCase(Locale.getDefault()));
         rs = pstmt.executeQuery();
         mLOBTableNames = new HashMap<String, String>(4);
         mLOBIndexNames = new HashMap<String, String>(4);
         while (rs.next())
         {
            String tableName = rs.getString(1);
            mLOBTableNames.put(rs.getString(2), tableName);
            mLOBIndexNames.put(rs.getString(3), tableName);
         }
      }
      finally
      {
         JDBCHelper.cleanUp(pstmt, rs);
      }
   }
   
   private List<TableStatus> getSqlSvrTableStatus(Connection conn) throws SQLException
   {
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      try {
      
         // used_page_count * 8 gives kilobytes, because pages are 8 KB; index_id 0 (heap) or 1
         // (clustered) rows count as TABLE and carry the row count, and others count as INDEX with
         // 0 rows.
         final String sql =
        		"select s.Name as schema_name \t" + 
        		", o.Name as table_name \t" + 
        		", coalesce(i.Name, 'HEAP') as index_name \t" +
        		", p.used_page_count * 8 as used \t" +
        		", p.reserved_page_count * 8 as reserved \t" +
        		", case when i.index_id in (0, 1) then p.row_count else 0 end as tbl_rows \t" +  
        		", case when i.index_id in (0, 1) then 'TABLE' else 'INDEX' end as row_type " +
        		"from sys.dm_db_partition_stats p " + 
        		"\tinner join sys.objects as o " + 
        		"\t\ton o.object_id = p.object_id " + 
        		"\tinner join sys.schemas as s " + 
        		"\t\ton s.schema_id = o.schema_id " + 
        		"\tleft outer join sys.indexes as i " + 
        		"\t\ton i.object_id = p.object_id and i.index_id = p.index_id where o.type_desc = 'USER_TABLE' " + 
        		"\tand o.is_ms_shipped = 0 order by   " + 
        		"\tschema_name, table_name";
         pstmt = conn.prepareStatement(sql);
         rs = pstmt.executeQuery();
         // TreeMap keeps the returned list sorted by table name.
         Map<String, TableStatus> statuses = new TreeMap<String, TableStatus>();
         while( rs.next() ) {
        	 String segName = rs.getString(2);
        	 String segType = rs.getString(7);
        	 // Kilobytes to bytes; for example, 10 used pages give 80 KB, which gives 81920 bytes.
        	 long numBytes = rs.getLong(4) * 1024;
        	 long rowCount = rs.getLong(6);
        	 if( SEG_TYPE_TABLE.equals(segType)) {
        	    TableStatus status = getTableStatus(statuses, segName);
        	    // The first contribution replaces -1 with 0, so several partitions add up; for
        	    // example, two partitions of 8192 bytes give 16384.
        	    status.mDataLength = ( -1 == status.mDataLength ) ? 0 : status.mDataLength;
        	    status.mDataLength += numBytes;
        	    status.mNumberRows += rowCount;
             }
        	 else if( SEG_TYPE_INDEX.equals(segType)) {
            	TableStatus status = getTableStatus(statuses, segName);
            	status.mIndexLength = ( -1 == status.mIndexLength ) ? 0 : status.mIndexLength;
            	status.mIndexLength += numBytes;
              }
         }
         
         List<TableStatus> results = new ArrayList<TableStatus>(statuses.values());
         for( TableStatus ts: results) {
        	 
        	 // Integer division of data bytes by rows; for example, 16384 / 100 gives 163, and
        	 // tables with no rows get 0.
        	 ts.mAvgRowLength = ( ts.mNumberRows > 0 ) ? ( ts.mDataLength / ts.mNumberRows ) : 0;
         }
         return results;
      }
      finally
      {
         JDBCHelper.cleanUp(pstmt, rs);
      }
   }
   
   /**
    * Three passes over one connection: user_segments gives sizes by segment type, user_free_space
    * gives free bytes per tablespace, and user_tables gives row statistics; all three read the
    * connected user's views.
    */
   @SuppressWarnings({ "unchecked", "rawtypes" })
   private ArrayList<?>[] getOracleTableStatus(Connection conn) throws SQLException
   {
      Map<String, TableStatus> statuses = new TreeMap<String, TableStatus>();
      Map<String, OracleTablespaceStatus> oraTSStatues = new TreeMap<String, OracleTablespaceStatus>();
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      try
      {
         final String sql = "SELECT tablespace_name, " +
         		"\t\t segment_name, " +
         		"\t\t segment_type, " +
         		"\t\t bytes " +
         		 " FROM user_segments";
         pstmt = conn.prepareStatement(sql);
         rs = pstmt.executeQuery();
         while (rs.next())
         {
        	String tblSpaceName = rs.getString(1);
        	String segName = rs.getString(2);
            String segType = rs.getString(3);
            long numBytes = rs.getLong(4);
            if (SEG_TYPE_TABLE.equals(segType))
            {
               TableStatus status = getTableStatus(statuses, segName);
               status.mDataLength += numBytes;
            }
            else if (SEG_TYPE_INDEX.equals(segType))
            {
               // Index segments missing from the startup map add nothing to any table but still
               // count toward their tablespace below.
               String tableName = mIndexTableNames.get(segName);
               if (tableName != null)
               {
                  TableStatus status = getTableStatus(statuses, tableName);
                  status.mIndexLength += numBytes;
               }
            }
            else if (ORA_SEG_TYPE_LOB.equals(segType))
            {
               String tableName = mLOBTableNames.get(segName);
               if (tableName != null)
               {
                  TableStatus status = getTableStatus(statuses, tableName);
                  status.mDataLength += numBytes;
               }
            }
            else if (ORA_SEG_TYPE_LOBINDEX.equals(segType))
            {
               String tableName = mLOBIndexNames.get(segName);
               if (tableName != null)
               {
                  TableStatus status = getTableStatus(statuses, tableName);
                  status.mIndexLength += numBytes;
               }
            }
            
            // Every segment of any type adds to its tablespace total; for example, a 65536-byte
            // TABLE and a 32768-byte INDEX in one tablespace give 98304.
            OracleTablespaceStatus tsstat = null;
            if (!oraTSStatues.containsKey(tblSpaceName))
            {
            	tsstat = new OracleTablespaceStatus();
            	tsstat.mTablespaceName = tblSpaceName;
            	oraTSStatues.put(tblSpaceName, tsstat);
            }
            else
            {
            	tsstat = oraTSStatues.get(tblSpaceName);
            }            
            tsstat.mSize += numBytes;
         }
      } 
      finally
      {
         JDBCHelper.cleanUp(pstmt, rs);
      }
      
      pstmt = null;
      rs = null;
      try
      {
         final String sql = "SELECT tablespace_name, " + 
                            "\t\t sum(bytes) AS FreeBytes " +
                            "FROM user_free_space " +
                            "GROUP BY tablespace_name ";
         pstmt = conn.prepareStatement(sql);
         rs = pstmt.executeQuery();
         while (rs.next())
         {
             String tblSpaceName = rs.getString(1);
             long freeBytes = rs.getLong(2);
             // Free space is kept only for tablespaces that held at least one of the user's
             // segments in the first pass.
             OracleTablespaceStatus tsstat = oraTSStatues.get(tblSpaceName);
             if( tsstat != null )
            	 tsstat.mFreeSize = freeBytes;
         }
      }
      finally
      {
          JDBCHelper.cleanUp(pstmt, rs);
      }
      
      // Fill in num rows and avg row length from the USER_TABLES view
      pstmt = null;
      rs = null;
      
      try
      {
         final String sql = "SELECT table_name, num_rows, avg_row_len " +
         "  FROM user_tables";
         pstmt = conn.prepareStatement(sql);
         rs = pstmt.executeQuery();
         while (rs.next())
         {
            // A table absent from user_segments gets a new entry here, with lengths still -1;
            // getLong returns 0 for SQL NULL statistics.
            TableStatus status = getTableStatus(statuses, rs.getString(1));
            status.mNumberRows = rs.getLong(2);
            status.mAvgRowLength = rs.getLong(3);
         }
      }
      finally
      {
          JDBCHelper.cleanUp(pstmt, rs);
      }  
     
      // Array order is tables first, then tablespaces, matching the casts in checkDBUsage.
      return new ArrayList[] { new ArrayList<TableStatus>(statuses.values()), 
    		                   new ArrayList<OracleTablespaceStatus>(oraTSStatues.values()) };
   }
   
   /**
    * Get-or-create by exact name; a new entry starts with -1 lengths and 0 rows.
    */
   private TableStatus getTableStatus(Map<String, TableStatus> statuses, String tableName)
   {
      TableStatus status = statuses.get(tableName);
      if (status == null)
      {
         status = new TableStatus();
         status.mTableName = tableName;
         statuses.put(tableName, status);
      }
      return status;
   }
   
   @Override
   public void diagnosticSnapshot(PrintStream os)
   {
      // The base-class snapshot is written first; the database adapter then appends
      // vendor-specific details to the same stream, and any failure is logged while the connection
      // is still closed.
      super.diagnosticSnapshot(os);
      
      Connection conn = null;
      try
      {
          conn = JDBCHelper.getConnection(mDataSource);
          DatabaseAdapter dbAdapter = JDBCHelper.getDatabaseAdapter(conn);
          dbAdapter.addDiagnosticInfo(conn, os);
      }
      catch (Exception e)
      {
          CAT.errorUnexpected("Failed to obtain diagnostic information from the database.", e);
      }
      finally
      {
          JDBCHelper.cleanUp(conn);
      }
   }
   
   private void addMySqlDiagnosticInfo(Connection conn, PrintStream os)
   {
      Statement stmt = null;
      ResultSet rs = null;
      try
      {
         stmt = conn.createStatement();
         String showVarsQuery = "SHOW VARIABLES";
         os.println(showVarsQuery + ":");
         rs = stmt.executeQuery(showVarsQuery);
         StringBuilder buf = new StringBuilder();
         JDBCHelper.formatResultSet(buf, rs);
         os.println(buf);
         
         JDBCHelper.cleanUp(rs);
         rs = null;
         String showStatusQuery = "SHOW STATUS";
         os.println("\n" + showStatusQuery + ":");
         rs = stmt.executeQuery(showStatusQuery);
         buf = new StringBuilder();
         JDBCHelper.formatResultSet(buf, rs);
         os.println(buf);
      }
      catch (SQLException sqle)
      {
         CAT.errorUnexpected("Failed to obtain diagnostic information from the MySQL database.", sqle);
      }
      finally
      {
         JDBCHelper.cleanUp(stmt, rs);
      }
   }

   public long getSpaceCheckPeriod()
   {
      return mSpaceCheckPeriod;
   }

   public void setSpaceCheckPeriod(long spaceCheckPeriod)
   {
      this.mSpaceCheckPeriod = spaceCheckPeriod;
   }

   /**
    * Add a metric to a transform
    */
   @Override
   protected void addMetric(TreeDataTransform transform, String metric, double value, Unit units)
   {
          // Each metric is its own child node holding one value stamped with mMonitorTime and a
          // sample period of getSpaceCheckPeriod() * 1000, for example 3600 becomes 3600000; the
          // final pop returns the caller to its previous node.
          transform.pushNode(metric);

      transform.processValue(
        units,
        this.getSpaceCheckPeriod()*1000,
        mMonitorTime,
        value,
        null
      );
      transform.popNode();
   }
   
   /**
    * Set the datasource to use
    * @param dataSource
    */
   public void setDataSource(DataSource dataSource)
   {
       // Must be set before startService, which opens its first connection from this data source.
       mDataSource = dataSource;
   }
}
