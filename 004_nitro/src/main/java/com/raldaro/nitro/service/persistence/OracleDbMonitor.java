package com.raldaro.nitro.service.persistence;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.unit.Unit;
import com.raldaro.nitro.model.canonical.Node;
import com.raldaro.nitro.service.agent.CanonicalDataHolder;
import com.raldaro.nitro.service.agent.spi.TreeDataTransform;
import com.raldaro.nitro.service.monitor.AbstractMonitor;
import com.raldaro.nitro.service.util.JDBCHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

/**
 * OracleDbMonitor - Monitors an Oracle database and publishes its global status information into the
 * topology tree.
 */
public class OracleDbMonitor extends AbstractMonitor implements OracleDbMonitorMBean
{
	/** Logger */
	private static final LogCategory CAT = LogCategory.getInstance(OracleDbMonitor.class);

	// Object Node constants.
	public static final String NODE_DATABASE = "Database";
	public static final String NODE_DB_STATUS = "Status";

	/** Data Source */
	private DataSource mDataSource;

	/** Name of the database. */
	private String mDatabaseName;

	/** Type of the database. */
	private JDBCHelper.DBType mDBType;

	/** Status variables by name, each holding its previously recorded value. */
	private Map<String, StatusVariable> mStatus = new HashMap<String, StatusVariable>( 4 );

	/** Returns the name of the database being monitored. */
	@Override
	public String getDatabaseName()
	{
		return mDatabaseName;
	}

	/** Sets the name of the database being monitored. */
	@Override
	public void setDatabaseName( String name )
	{
		mDatabaseName = name;
	}

	/**
	 * Determines the database type and starts the monitor.
	 */
	@Override
	protected void startService() throws Exception
	{
		Connection conn = null;

		try
		{
			conn = JDBCHelper.getConnection( mDataSource );
			mDBType = JDBCHelper.getDBType( conn );
		}
		finally
		{
			JDBCHelper.cleanUp( conn );
		}

		super.startService();
	}

	@Override
	protected void scheduleSelf()
	{
		if ( JDBCHelper.DBType.Oracle.equals( mDBType ) )
		{
			super.scheduleSelf();
		}
	}

	@Override
	protected void unscheduleSelf()
	{
		if ( JDBCHelper.DBType.Oracle.equals( mDBType ) )
		{
			super.unscheduleSelf();
		}
	}

	/**
	 * Gathers metric on an Oracle database and publishes the information into the topology tree.
	 */
	@Override
	public synchronized void monitor()
	{
		monitorOracleDatabase();
	}

	/**
	 * Gathers metrics on an Oracle database and publishes the information into the topology tree.
	 */
	public void monitorOracleDatabase()
	{
		Connection conn = null;

		try
		{
			conn = JDBCHelper.getConnection( mDataSource );

			// Publish all the metrics to the Topology Tree.
			TreeDataTransform transform = getTransform();
			mCdtFactory.pushRootContext( transform );
			transform.pushNode( NODE_DATABASE );
			transform.pushNode( DBSpaceMonitor.getCanonicalDbHostName() + "/" + mDatabaseName );
			transform.pushNode( NODE_DB_STATUS );
			publishOracleStatus( conn, transform );
			transform.popNode();
			transform.popNode();
			transform.popNode();
			mCdtFactory.popRootContext( transform );

			Node metrics = ( (CanonicalDataHolder)transform.getResults() ).getNode();
			publish( metrics );
		}
		catch ( SQLException sqle )
		{
			CAT.errorUnexpected( "Error checking Oracle status.", sqle );
		}
		finally
		{
			JDBCHelper.cleanUp( conn );
		}
	}

	private void publishOracleStatus( Connection conn, TreeDataTransform transform ) throws SQLException
	{
		// Publishing is skipped when the connection is not Oracle, even though scheduling already
		// checks the type.
		if ( !JDBCHelper.DBType.Oracle.equals( JDBCHelper.getDBType( conn ) ) )
			return;

		PreparedStatement stmt = null;
		ResultSet rs = null;
		CallableStatement flushStatStmt = null;
		try
		{
			// flush the statistics so that they are current for the follow-up query
			flushStatStmt = conn.prepareCall( "{ call DBMS_STATS.FLUSH_DATABASE_MONITORING_INFO() }" );
			flushStatStmt.execute();
		}
		catch ( SQLException e )
		{
			// Error code 20000 from the flush is logged once and ignored, so the query below runs
			// on unflushed figures; any other error ends this run.
			if ( e.getErrorCode() == 20000 )
			{
				CAT.ignoreException( "Unable to flush Oracle database statistics", e );
				CAT.logOnce( "noPermFlushOraStats" );
			}
			else
			{
				throw e;
			}
		}
		finally
		{
			JDBCHelper.cleanUp( flushStatStmt );
		}
		try
		{
			stmt = conn.prepareStatement( "SELECT   "
			        + "sum(inserts) as num_rows_inserted,  "
			        + " sum(updates) as num_rows_updated,   "
			        + " sum(deletes) as num_rows_deleted  "
			        + " FROM   user_tab_modifications " );
			rs = stmt.executeQuery();
			// The period goes to the transform in milliseconds, e.g. 60 seconds becomes 60000.
			long sampledPeriod = mMonitorPeriod * 1000L;

			// The aggregate query returns one row, so only that row is read.
			if ( rs.next() )
			{
				String[] colNames = new String[] { "num_rows_inserted", "num_rows_updated", "num_rows_deleted" };
				for ( String variableName : colNames )
				{
					double statusValue = 0;
					// getDouble returns 0 for a SQL NULL sum, such as when no modifications are
					// recorded.
					statusValue = rs.getDouble( variableName );

					StatusVariable var = mStatus.get( variableName );
					// The first value of each column is only a baseline; rates are published from
					// the second run.
					if ( var == null )
					{
						var = new StatusVariable( variableName );
						// produce 1st sample
						var.produceSample( statusValue );
						mStatus.put( var.getVariableName(), var );
						continue;
					}
					transform.pushNode( var.getVariableName() );
					transform.processValue( var.getUnit(), sampledPeriod, mMonitorTime, var.produceSample( statusValue ),
					        null );
					transform.popNode();
				}
			}
		}
		finally
		{
			JDBCHelper.cleanUp( stmt, rs );
		}
	}

	/**
	 * Internal type that holds info about an Oracle status variable and generates its sample value.
	 */
	private final class StatusVariable
	{
		// Name of the status variable.
		private final String mVariableName;

		private final Unit mUnit;

		// True if the status variable is treated as snapshot (not accumulated)
		private final boolean mIsSnapshot;

		// Previous recorded value.
		private double mPreviousValue;

		StatusVariable( String variableName )
		{
			mVariableName = variableName;
			// All three columns are accumulated counters, reported as counts per second.
			mUnit = Unit.getUnit( "count/second" );
			mIsSnapshot = false;
		}

		public String getVariableName()
		{
			return mVariableName;
		}

		public Unit getUnit()
		{
			return mUnit;
		}

		/**
		 * Produces a new sample value that is based on the specified Oracle status value.
		 * 
		 * @param newValue new Oracle status value
		 * @return the new sample value.
		 */
		public double produceSample( double newValue )
		{
			double sample;
			if ( mIsSnapshot )
			{
				sample = newValue; // Snapshot variables are copied over as is.
			}
			else
			{
				// A drop in a sum, as when the modification records are cleared, restarts the
				// delta from the new value.
				if ( newValue < mPreviousValue )
				{
					// Break in the history.
					sample = newValue;
				}
				else
				{
					sample = newValue - mPreviousValue;
				}
				// The delta is divided by the period in seconds, e.g. 300 rows over 60 seconds
				// gives 5 per second.
				sample /= (double)mMonitorPeriod;
			}
			mPreviousValue = newValue;
			return sample;
		}
	}

	public void setDataSource( DataSource dataSource )
	{
		mDataSource = dataSource;
	}

}
