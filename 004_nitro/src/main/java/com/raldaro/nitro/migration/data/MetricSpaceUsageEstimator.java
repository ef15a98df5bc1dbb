/*
 * Estimates how many bytes each agent instance's metric rows take in the F4 system's database, and
 * writes the figures into an XML report. For each agent, getAgentDataStat walks the agent's schema
 * tables. For each table it counts the agent's rows and finds their time range, then scales the
 * table's size as the database reports it down to that row count. MySQL sizes come from one status
 * query per table. Oracle sizes come from maps that preloadDbAuxInfo must build before any
 * per-agent call, because fetchAgentTableStatForOracle reads mOracleTableStats without loading it.
 * dumpAgentMetricInfo adds every table's bytes to mTotalMetricDataBytes, and transformRoot writes
 * that running total, so it covers only the agents dumped before it.
 */
package com.raldaro.nitro.migration.data;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.migration.Fgl4DbConstants;
import com.raldaro.nitro.migration.common.AgentDataStat;
import com.raldaro.nitro.migration.common.AgentInstance;
import com.raldaro.nitro.migration.common.Fgl4SysInfo;
import com.raldaro.nitro.migration.common.SchemaFieldDef;
import com.raldaro.nitro.migration.dumper.AgentTransformer;
import com.raldaro.nitro.migration.dumper.GlobalTransformer;
import com.raldaro.nitro.migration.dumper.TransformationException;
import com.raldaro.nitro.migration.util.MigUtils;
import com.raldaro.nitro.service.util.JDBCHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MetricSpaceUsageEstimator implements AgentTransformer, GlobalTransformer {
	
	/**
	 * Size figures for one Oracle table. The byte fields start at -1, and segment byte counts from
	 * user_extents are added to them, so a table with no matching segment keeps -1 there.
	 */
	protected class TableStatus
	{
		protected String mTableName;
		protected long mNumberRows;
		protected long mDataLength = -1;
		protected long mIndexLength = -1;
		protected long mAvgRowLength = -1;
		
		@Override
		public String toString()
		{
			return "Name: " + this.mTableName + "; " +
				"Num Rows: " + this.mNumberRows + "; " +
				"Data Length: " + this.mDataLength + "; " +
				"Index Length: " + this.mIndexLength + "; " +
				"Avg Row Length: " + this.mAvgRowLength;
		}

	}
	

	/**
	 * Logger used for every SQL statement this class runs.
	 */
	private static final LogCategory CAT = LogCategory.getInstance(MetricSpaceUsageEstimator.class);
	/**
	 * Upper-cased to match the table_owner column when Oracle index names are loaded.
	 */
	private String mDbUserName;
	
	/**
	 * Chooses between the MySQL and Oracle sizing paths; any other type leaves total bytes unset.
	 */
	private MigUtils.Fgl4DbType mDbType;
	
	/**
	 * Reference to the object that manages F4 system info. 
	 */
	private Fgl4SysInfo mF4Info;
	
	/**
	 * DB connection to the F4 system's DB.
	 */
	private Connection mConn;

    /**
     * Maps each Oracle index name to its table name, so that INDEX segments can be charged to the
     * table they belong to.
     */
    private Map<String, String> mIndexTableNames;
	
	/**
	 * Maps each LOB segment name to its table name; LOB segment bytes count as table data.
	 */
	private Map<String, String> mLOBTableNames;
	/**
	 * Maps each LOB index name to its table name; LOB index bytes count as table index size.
	 */
	private Map<String, String> mLOBIndexNames;
	
	/**
	 * Segment type values as user_extents reports them; only these four types are counted, and
	 * other segments are ignored.
	 */
	private static final String SEG_TYPE_TABLE = "TABLE";
	private static final String SEG_TYPE_INDEX = "INDEX";
	private static final String ORA_SEG_TYPE_LOB = "LOBSEGMENT";
	private static final String ORA_SEG_TYPE_LOBINDEX = "LOBINDEX";

	/**
	 * map of Oracle table name to its size attributes 
	 */
	private Map<String, TableStatus> mOracleTableStats;
	
	/**
	 * we will keep track of the total metric data bytes from all the agents'
	 * metrics table.
	 */
	private long mTotalMetricDataBytes;

	/**
	 * whether the Oracle tables are analyzed before reading their statistics.
	 */
	private boolean mCalcOracleStats;

	/**
	 * Seconds between 1900-01-01 and 1970-01-01: 70 years of 365 days plus 17 leap days gives
	 * 25,567 days, and 25,567 × 86,400 = 2,208,988,800.
	 */
	private static final long SECS_FROM_1900_TO_70 = 2208988800L;

	/**
	 * The running total built up by dumpAgentMetricInfo over every agent dumped so far.
	 */
	public long getTotalMetricDataSize() {
		return mTotalMetricDataBytes;
	}
	
	/**
	 * Replaces the running total, for example to reset it to zero before a new report.
	 */
	public void setTotalMetricDataSize(long dataSize) {
		mTotalMetricDataBytes = dataSize;
	}
	
	/**
	 * Replaces mIndexTableNames with the index-to-table map for indexes whose tables the DB user
	 * owns. It must run before getOracleTableStatus, which looks up INDEX segments in this map.
	 */
	private void loadOracleIndexNames(Connection conn) throws SQLException
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try
		{
            String query = "SELECT index_name, table_name " + 
                           "  FROM user_indexes WHERE table_owner = ?";
			
			pstmt = conn.prepareStatement(query);
            // Oracle stores unquoted identifiers in upper case, so the user name is upper-cased to
            // match table_owner.
            String userName = mDbUserName.toUpperCase(Locale.getDefault());
			pstmt.setString(1, userName);
			MigUtils.logStatement(CAT, query, userName);
			
			rs = pstmt.executeQuery();
			this.mIndexTableNames = new HashMap<String, String>(4);;

			while(rs.next())
			{
				this.mIndexTableNames.put(rs.getString(1), rs.getString(2));
			}
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt, rs);
		}
	}
	
	/**
	 * Loads both LOB maps with one query over user_lobs. Both maps are rebuilt on every call, and
	 * getOracleTableStatus needs them to be loaded first.
	 */
	private void loadOracleLobInfo(Connection conn) throws SQLException
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try
		{
			String query = "SELECT table_name, segment_name, index_name " + 
			               "  FROM user_lobs ";
			
			pstmt = conn.prepareStatement(query);
			MigUtils.logStatement(CAT, query);
			
			rs = pstmt.executeQuery();
			this.mLOBTableNames = new HashMap<String, String>(4);
			this.mLOBIndexNames = new HashMap<String, String>(4);

			while(rs.next())
			{
				//we collect LOB segment and LOB index names in one pass.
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

	/**
	 * Returns the status for tableName, creating it and storing it in the map on first use, so all
	 * segments of one table add to the same object.
	 */
	private TableStatus getTableStatus(Map<String, TableStatus> statuses, String tableName)
	{
		TableStatus status = statuses.get(tableName);
		if(status == null)
		{
			status = new TableStatus();
			status.mTableName = tableName;
			statuses.put(tableName, status);
		}
		return status;
	}
	
	
	/**
	 * Builds the size figures for every table of the current Oracle user, keyed by upper-case
	 * table name and sorted by it. First it adds up the extent bytes of each segment and charges
	 * them to the owning table: table and LOB segments go to data length, and index and LOB index
	 * segments go to index length. Segments missing from the name maps are dropped. Then it can
	 * analyze the tables, and it reads num_rows and avg_row_len from user_tables.
	 */
	private Map<String, TableStatus> getOracleTableStatus(Connection conn) throws SQLException
	{
		Map<String, TableStatus> statuses = new TreeMap<String, TableStatus>();
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			
			// A segment stored in more than one tablespace comes back as several rows, and each
			// row is added to the same table status.
			String sql = "SELECT tablespace_name, " +
			            		 "\t\t segment_name, " +
			            	     "\t\t segment_type, " +
					  			 "\t\t SUM(bytes) " +
					       " FROM user_extents " +
					   "GROUP BY tablespace_name, segment_name, segment_type";
	
			pstmt = conn.prepareStatement(sql);
			MigUtils.logStatement(CAT, sql);
			
			rs = pstmt.executeQuery();

			while(rs.next())
			{
				String segName = rs.getString(2);
				String segType = rs.getString(3);
				long numBytes = rs.getLong(4);
				
				if(SEG_TYPE_TABLE.equals(segType))
				{
					TableStatus status = getTableStatus(statuses, segName);
					status.mDataLength += numBytes;
				}
				else if(SEG_TYPE_INDEX.equals(segType))
				{
					String tableName = this.mIndexTableNames.get(segName);
					if(tableName != null)
					{
						TableStatus status = getTableStatus(statuses, tableName);
						status.mIndexLength += numBytes;
					}
				}
				else if(ORA_SEG_TYPE_LOB.equals(segType))
				{
					String tableName = this.mLOBTableNames.get(segName);
					if(tableName != null)
					{
						TableStatus status = getTableStatus(statuses, tableName);
						status.mDataLength += numBytes;
					}
				}
				else if(ORA_SEG_TYPE_LOBINDEX.equals(segType))
				{
					String tableName = this.mLOBIndexNames.get(segName);
					if(tableName != null)
					{
						TableStatus status = getTableStatus(statuses, tableName);
						status.mIndexLength += numBytes;
					}
				}


			}
			
			
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt, rs);
		}
		
		// Analyzing before reading user_tables makes num_rows reflect the current contents.
		// Without it, num_rows holds whatever statistics were last gathered, or null.
		if(this.mCalcOracleStats)
		{
			//analyze the Oracle tables
			CAT.debug("Analyzing Oracle tables...");
			analyzeOracleTables(conn);
		}
		else
		{
			CAT.log("skipOracleTableAnalysis");
		}
		
		// The first statement and result set were closed in the finally block above, so the
		// variables are reused for the user_tables query.
		pstmt = null;
		rs = null;
		try
		{
			String sql = "SELECT table_name, num_rows, avg_row_len " + 
			             "  FROM user_tables";
			
			pstmt = conn.prepareStatement(sql);
			MigUtils.logStatement(CAT, sql);
			
			rs = pstmt.executeQuery();

			while(rs.next())
			{
				// Tables with no segments get their status created here, so every user table has
				// an entry.
				TableStatus status = getTableStatus(statuses, rs.getString(1));
				status.mNumberRows = rs.getLong(2);
				// A null num_rows means the table has no statistics. It is stored as -1, which the
				// size calculation treats the same as zero rows.
				if(rs.wasNull())
				{
					status.mNumberRows = -1;
				}
				status.mAvgRowLength = rs.getLong(3);
			}

		}
		finally
		{
			JDBCHelper.cleanUp(pstmt, rs);
		}
		
		return statuses;
		
	}
	
	/**
	 * Runs "analyze table ... compute statistics" on every table the user owns, one statement per
	 * table.
	 */
	private void analyzeOracleTables(Connection conn) throws SQLException
	{
		// Table names are collected and the cursor is closed before any analyze runs, so no result
		// set stays open while the statements execute.
		List<String> tables = new ArrayList<String>(5);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			String sql = "SELECT table_name " + 
			             "  FROM user_tables";
			
			pstmt = conn.prepareStatement(sql);
			MigUtils.logStatement(CAT, sql);
			
			rs = pstmt.executeQuery();

			while(rs.next())
			{
				tables.add(rs.getString(1));
			}
			
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt, rs);
		}
		
		for(String tname: tables)
		{
			pstmt = null;
			try
			{
				CAT.debug("Analyzing Oracle table - [" + tname + "] ...");
				String sql = "analyze table " + tname + " compute statistics";
				pstmt = conn.prepareStatement(sql);
				pstmt.executeUpdate();
			}
			finally
			{
				JDBCHelper.cleanUp(pstmt);
			}
		}
		
	}
	
	/**
	 * The constructor.
	 * @param f4Info the object that encapsulates F4 system related meta data.
	 * @param dbType the type of the F4 system's DB.
	 * @param dbUser the DB user name.
	 * @param calcOracleStats whether to analyze the Oracle tables first.
	 * @throws SQLException 
	 */
	public MetricSpaceUsageEstimator(Fgl4SysInfo f4Info, 
	                                 MigUtils.Fgl4DbType dbType,
	                                 String dbUser,
	                                 boolean calcOracleStats) throws SQLException
	{
		// The connection comes from f4Info and is used for every query this object makes.
		this.mDbType        = dbType;
		this.mDbUserName    = dbUser;
		this.mF4Info        = f4Info;
		this.mConn          = f4Info.getConnection();  
		this.mCalcOracleStats = calcOracleStats;
	}

	/**
	 * This function will fetch the total byte size of the agent's rows
	 * from the DB level statistics of the metrics table. 
	 * 
	 * @param stat the AgentDataStat object as input/output.
	 * @param conn DB connection.
	 * @throws SQLException 
	 */
	public void fetchDbLevelAgentTableStat(String physicalTableName,
	                                       AgentDataStat stat, 
	                                       Connection conn) throws SQLException
	{
		// An agent with no rows in the table needs no size. Returning here also keeps the per-row
		// division in the size methods from dividing by a zero row count.
		if(stat.getRowCount() == 0)
		{
			return;
		}
		
		switch(this.mDbType)
		{
		case MYSQL:
			fetchAgentTableStatForMySQL(physicalTableName, stat, conn);
			break;
		case ORACLE:
			fetchAgentTableStatForOracle(physicalTableName, stat, conn);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Takes the table's total data plus index bytes from the preloaded Oracle map, works out an
	 * average row size, and multiplies it by the agent's row count. For example, 1,000,000 index
	 * bytes plus 9,000,000 data bytes over 100,000 rows gives 100 bytes a row, so 2,500 agent rows
	 * give 250,000 bytes.
	 */
	private void fetchAgentTableStatForOracle(String physicalTableName,
            								  AgentDataStat stat, 
            								  Connection conn) throws SQLException
	{
		// The map keys are Oracle's upper-case table names, so the physical name is upper-cased
		// before the lookup.
		TableStatus ts = this.mOracleTableStats.get(physicalTableName.toUpperCase(Locale.getDefault()));
		
		long indexLen = ts.mIndexLength;
		long dataLen  = ts.mDataLength;
		long avgRowLen;
		
		// When the table row count is 0 or -1 (no statistics), the agent's own row count is used
		// instead. That treats the agent as the only user of the whole table.
		if(ts.mNumberRows <= 0)
		{
			avgRowLen = (indexLen + dataLen)/stat.getRowCount();
		}
		else
		{
			// Long division truncates, so 10,000,050 bytes over 100,000 rows still gives 100.
			avgRowLen = (indexLen + dataLen)/ts.mNumberRows;
		}
		
		stat.setTotalBytes(avgRowLen*stat.getRowCount());
	}
	
	/**
	 * Uses the Data_length, Index_length and Rows figures that MySQL reports for the table, with
	 * the same average-row scaling as the Oracle path. The table name goes into a LIKE pattern,
	 * and each row that matches overwrites the total bytes, so the last row returned is the one
	 * that stands.
	 */
	private void fetchAgentTableStatForMySQL(String physicalTableName,
			                                 AgentDataStat stat, 
			                                 Connection conn) throws SQLException
	{
        //get the data and index length and the row count from the table's status
		String query = "show table status like '" + physicalTableName + "'";
		PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
            MigUtils.logStatement(CAT, query);            
            rs = stmt.executeQuery();
            while(rs.next()) 
            {
            	long indexLen = rs.getLong("Index_length");
            	long dataLen  = rs.getLong("Data_length");
            	long rowCnt   = rs.getLong("Rows");
            	// MySQL's Rows figure can be 0, so the agent's row count, already known to be
            	// nonzero, stands in as the divisor.
            	if(rowCnt <= 0)
            	{
            		rowCnt = stat.getRowCount();
            	}
            	long avgRowLen = (indexLen + dataLen)/rowCnt;
            	
            	stat.setTotalBytes(avgRowLen*stat.getRowCount());
            }

        }
        finally
        {
        	JDBCHelper.cleanUp(stmt, rs);
            stmt = null;
            rs = null;
        }

	}
	
	/**
	 * Converts seconds since 1900-01-01 to epoch milliseconds. For example, an oleTs of 2208988800
	 * yields epoch 0.
	 */
	public static Timestamp fromOleTs(long oleTs)
	{
		//ole time ts is the # of secs. since 1900-01-01
		long msSince1970 = (oleTs - SECS_FROM_1900_TO_70)*1000;
		// For example, 2,208,992,400 seconds is 3,600 seconds past 1970, which gives 3,600,000
		// milliseconds.
		return new Timestamp(msSince1970);
	}
	
	/**
	 * This function will fetch the row count and the earliest and latest
	 * sample times of the agent's rows in the metric table, then the
	 * DB level stat info. 
	 * 
	 * @param stat the AgentDataStat object as input/output.
	 * @param conn DB connection.
	 * @throws SQLException 
	 */
	public void fetchAgentTableStat(String physicalTableName,
	                                String timestampColName,
	                                AgentDataStat stat, 
			                        Connection conn,
			                        AgentInstance ai) throws SQLException
	{
		// Without GROUP BY the aggregates return exactly one row, even when the agent has no rows;
		// in that case row_count is 0 and min and max are null.
		String query = "select count(*) as row_count, " +
		                      "\tmin(" + timestampColName + ") as earlist_time, " +
                              "\tmax(" + timestampColName + ") as latest_time " +
                              "from " + physicalTableName + " " +
		                      "where groupId_ = ? ";

        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
            stmt.setInt(1, ai.getGroupId());
            MigUtils.logStatement(CAT, query, ai.getGroupId());            
            rs = stmt.executeQuery();
            while(rs.next()) 
            {
            	// On Oracle the time column holds a number of seconds since 1900, so it is read as
            	// a long and converted. Other databases return a real timestamp.
            	if(!MigUtils.isOracle(conn))
            	{
	            	stat.setEarliestSampleTime(rs.getTimestamp("earlist_time"));
	            	stat.setLastestSampleTime(rs.getTimestamp("latest_time"));
            	}
            	else
            	{
            		// getLong gives 0 for a null min or max, which converts to a 1900 timestamp.
            		// Such stats have a row count of 0 and are dropped by getAgentDataStat.
            		long et = rs.getLong("earlist_time");
            		long lt = rs.getLong("latest_time");
	            	stat.setEarliestSampleTime(fromOleTs(et));
	            	stat.setLastestSampleTime(fromOleTs(lt));        	            		            		
            	}
            	stat.setRowCount(rs.getLong("row_count"));            	
            }

        }
        finally
        {
        	JDBCHelper.cleanUp(stmt, rs);
            stmt = null;
            rs = null;
        }

        // Runs after the counts are set, because the size calculation depends on the agent's row
        // count.
        fetchDbLevelAgentTableStat(physicalTableName, stat, conn);
	}
	
	/**
	 * This method will walk through all agent instances the F4 system has.
	 * 
	 * @return the data stats per agent instance name
	 * @throws SQLException 
	 */
	public Map<String, List<AgentDataStat>> getAgentDataStats() throws SQLException
	{
		// Builds the Oracle name maps and table sizes before any per-agent size lookup needs them.
		preloadDbAuxInfo();
		List<AgentInstance> ais = this.mF4Info.getAgentInstances();
		// Keyed by agent instance name in sorted order; if two instances share a name, the later
		// one replaces the earlier.
		Map<String, List<AgentDataStat>> statMap = new TreeMap<String, List<AgentDataStat>>();
		for(AgentInstance ai: ais)
		{
			List<AgentDataStat> stats = getAgentDataStat(ai);
			statMap.put(ai.getAgentInstanceName(), stats);
		}
		
		return statMap;
	}
	

    /**
     * This method will return data for a single agent instance, one entry
     * per metric table that holds rows of the agent instance.
     * 
     * @param ai the agent instance
     * @return the data stats of the agent instance's tables
     * @throws SQLException 
     */
    public List<AgentDataStat> getAgentDataStat(AgentInstance ai) throws SQLException
    {
        // Returns one stat for each schema table in which the agent has rows, in the schema map's
        // key order.
        List<AgentDataStat> stats               = new ArrayList<AgentDataStat>();
		String aiName = ai.getAgentInstanceName();
        
        int morphId = ai.getMorphId();
        Map<String, List<SchemaFieldDef>> schemas = this.mF4Info.getAgentSchema(morphId);
        for(String tableName: schemas.keySet())
        {
            List<SchemaFieldDef> fldDefs = schemas.get(tableName);
            // Every field of a table carries the same table names, so the first field def is read,
            // which requires each field list to be non-empty.
            String logicalTableName  = fldDefs.get(0).getLogicalTableName();
            String physicalTableName = fldDefs.get(0).getPhysicalTableName();
            String timestampColName  = null;

            int recLen = 0;
            for(int i = 0; i < fldDefs.size(); i++)
            {
                SchemaFieldDef fldDef = fldDefs.get(i);
                // Unknown type codes map to NVtypeDummy, which has length 0. For example, an Int
                // (4), a Time (4) and a String64 (64) add up to 72.
                int fldLen = SchemaFieldDef.getFieldLen(SchemaFieldDef.Fgl4DataType.valueOf(fldDef.getFieldType()));
                recLen += fldLen;
                
                // let's figure out what is the timestamp column.
                if(fldDef.getFieldName().equalsIgnoreCase("Time"))
                {
                    // The field name is matched ignoring case, and if more than one field matches,
                    // the last one is used. If none matches, the name stays null.
                    timestampColName = fldDef.getFieldName();
                }
            }
          
            AgentDataStat stat = new AgentDataStat();
            stat.setAgentInstanceName(aiName);
            stat.setLogicalTableName(logicalTableName);
            
            fetchAgentTableStat(physicalTableName, timestampColName, stat, this.mConn, ai);
            //let's not record empty entries.
            if(stat.getRowCount() > 0)
            {
                // Tables where the agent has no rows are left out, so an agent with no data
                // returns an empty list.
                stats.add(stat);
            }
        }
        
        return stats;
    }

	
	/**
	 * We will load some aux DB/table info for calculating size data.
	 * 
	 * @throws SQLException 
	 */
	public void preloadDbAuxInfo() throws SQLException
	{
		// MySQL needs no preloading, because its sizes are queried table by table.
		if(this.mDbType == MigUtils.Fgl4DbType.ORACLE)
        {
			loadOracleIndexNames(mConn);
			loadOracleLobInfo(mConn);
			this.mOracleTableStats = getOracleTableStatus(mConn);
        }
	}
	
	/**
	 * On top of all the per agent metric data info, we also want to dump 
	 * the total metric size information.
	 * 
	 * @param elem
	 */
	public void dumpTotalMetricSizeInfo(Element elem)
	{
		// Appends a metric-data element with a total-bytes child holding the running total of
		// every agent dumped so far.
		Document doc            = elem.getOwnerDocument();
	
		Element dataElem = doc.createElement("metric-data");

		Element subElem = doc.createElement("total-bytes");
		subElem.setTextContent(String.valueOf(this.mTotalMetricDataBytes));		
		dataElem.appendChild(subElem);
		
		elem.appendChild(dataElem);
	}
	
	/**
	 * Formats the timestamp as year-month-day in the default time zone, zero-padding month and day
	 * to two digits. Calendar months count from 0, so month index 2 is written as 03.
	 */
	static String tsToDate(Timestamp ts)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(ts);
		StringBuilder sb = new StringBuilder();
		sb.append(cal.get(Calendar.YEAR)).append("-");
		sb.append(String.format("%02d", (cal.get(Calendar.MONTH) + 1))).append("-");
		sb.append(String.format("%02d", (cal.get(Calendar.DAY_OF_MONTH))));
		// we need month + 1, because the range is (0, 11)
		return sb.toString();			
	}
	
	
	public void dumpAgentMetricInfo(String agentInstName, 
                                    List<AgentDataStat> adsl, 
                                    Element elem,                                     
                                    Document doc)
    {
	    // With no stats nothing is appended, so the agent element gets no metric-data child.
	    if(adsl.size() == 0)
	    {
	        return;
	    }
	    
		Element dataElem = doc.createElement("metric-data");
		
		// Start values that any real sample time replaces: earliest starts 60×365 days after the
		// epoch, and latest starts 10×365 days after it.
		Timestamp earliest = new Timestamp(1000L*60*60*24*365*60); //let's start around 2030
		Timestamp latest = new Timestamp(1000L*60*60*24*365*10); //let's start around 1980
		long totalBytes = 0;

		for(AgentDataStat ads:adsl)
		{
		    Element tblElem = doc.createElement("metric-table");
		    tblElem.setAttribute("name", ads.getLogicalTableName());
		    
            Element subElem = doc.createElement("earliest-sample-time");
            subElem.setTextContent(String.valueOf(ads.getEarliestSampleTime()));      
            tblElem.appendChild(subElem);            

            subElem = doc.createElement("latest-sample-time");
            subElem.setTextContent(String.valueOf(ads.getLastestSampleTime()));      
            tblElem.appendChild(subElem);            

            subElem = doc.createElement("row-count");
            subElem.setTextContent(String.valueOf(ads.getRowCount()));      
            tblElem.appendChild(subElem);            

            subElem = doc.createElement("total-bytes");
            subElem.setTextContent(String.valueOf(ads.getTotalBytes()));
            tblElem.appendChild(subElem);            
            
            // The field is added to on every call and never reset here, so dumping the same agent
            // twice counts its bytes twice in the report total.
            this.mTotalMetricDataBytes += ads.getTotalBytes();
            
            dataElem.appendChild(tblElem);
            
            //let's check which is smaller...
            if(earliest.after(ads.getEarliestSampleTime()))
            {
                // Keeps the smallest earliest time over all the agent's tables, for the
                // earliest-sample-date attribute.
                earliest = ads.getEarliestSampleTime();
            }
            
            if(latest.before(ads.getLastestSampleTime()))
            {
                // Keeps the largest latest time over all the agent's tables.
                latest = ads.getLastestSampleTime();
            }
            
            // The per-agent total for the total-size attribute, apart from the running total
            // above.
            totalBytes += ads.getTotalBytes();
		}

        dataElem.setAttribute("earliest-sample-date", tsToDate(earliest));
        dataElem.setAttribute("latest-sample-date", tsToDate(latest));
        dataElem.setAttribute("total-size", String.valueOf(totalBytes));
		
		elem.appendChild(dataElem);
    }
	
	/**
	 * Let's dump out the metric data size usage first. 
	 *   
	 */
	@Override
	public Element transformAgent(AgentInstance agent, Element agentElement)
			throws TransformationException 
	{
		// Queries this agent's stats and writes them. On Oracle, preloadDbAuxInfo must already
		// have been called, because this path does not load the Oracle maps.
		try
		{
			dumpAgentMetricInfo(agent.getAgentInstanceName(), 
					            getAgentDataStat(agent), 
					            agentElement, 
					            agentElement.getOwnerDocument());
			return agentElement;
		}
		catch(SQLException e)
		{
			// Any database error is wrapped in a TransformationException, so the transformer
			// interface only has to declare one exception type.
			throw new TransformationException(e);
		}
	}

	@Override
	public Element transformRoot(Element rootElement)
			throws TransformationException 
	{
		// Writes the report total, which covers only the agents whose transformAgent calls came
		// before this call.
		dumpTotalMetricSizeInfo(rootElement);
		return rootElement;
	}

}
