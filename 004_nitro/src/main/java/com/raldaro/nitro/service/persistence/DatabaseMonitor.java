package com.raldaro.nitro.service.persistence;

import com.raldaro.common.config.AbstractConfigWrapper;
import com.raldaro.common.config.Config;
import com.raldaro.common.config.InvalidConfigException;
import com.raldaro.common.config.InvalidValueException;
import com.raldaro.common.log.LogCategory;
import com.raldaro.common.unit.Unit;
import com.raldaro.common.util.regexp.Regexp;
import com.raldaro.nitro.model.canonical.Node;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.agent.CanonicalDataHolder;
import com.raldaro.nitro.service.agent.spi.TreeDataTransform;
import com.raldaro.nitro.service.monitor.AbstractMonitor;
import com.raldaro.nitro.service.sl.interfaces.topology.UpdateAction;
import com.raldaro.nitro.service.topology.provider.wcfsdo.TopologyPropertyImpl;
import com.raldaro.nitro.service.util.JDBCHelper;
import com.raldaro.nitro.service.util.TopologyHelper;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.sql.DataSource;

/**
 * DatabaseMonitor - Monitors a MySQL database and publishes its global status
 * information into the topology tree.
 */
public class DatabaseMonitor extends AbstractMonitor implements DatabaseMonitorMBean
{
	/** Logger */
	private static final LogCategory CAT = LogCategory.getInstance(DatabaseMonitor.class);

	// Object Node constants.
	public static final String NODE_DATABASE = "Database";
	public static final String NODE_DB_STATUS = "Status";

	/** Data Source */
	private DataSource mDataSource;

	/** Name of the database. */
	private String mDatabaseName;

	/** MySQL monitor configuration. */
	private String mMySQLConfigText;
	private MySQLMonitorConfig mMySQLConfig;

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

	/** Gets the MySQL monitor configuration. */
	public String getMySQLConfig()
	{
		return mMySQLConfigText;
	}

	/** Sets the MySQL monitor configuration. */
	@Override
	public void setMySQLConfig( String configText ) throws InvalidConfigException
	{
		// The text is kept before parsing, so if parsing throws, getMySQLConfig returns the new
		// text while the old parsed config stays in use.
		mMySQLConfigText = configText;
		Config config = new Config( "MySQLMonitorConfig", new StringReader( configText ),
		        System.currentTimeMillis() );
		mMySQLConfig = new MySQLMonitorConfig( config );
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
			// The type is read once at start; a data source switched later is not re-detected.
			conn = JDBCHelper.getConnection( mDataSource );
			mDBType = JDBCHelper.getDBType( conn );
		}
		finally
		{
			JDBCHelper.cleanUp( conn );
		}

		super.startService();

		// Units are reconciled only for MySQL, and only after the base service has started.
		if ( JDBCHelper.DBType.MySQL.equals( mDBType ) )
		{
			updateUnits();
		}
	}

	@Override
	protected void scheduleSelf()
	{
		// On any other database type the monitor is never scheduled, so monitor() does not run
		// against it.
		if ( JDBCHelper.DBType.MySQL.equals( mDBType ) )
		{
			super.scheduleSelf();
		}
	}

	@Override
	protected void unscheduleSelf()
	{
		if ( JDBCHelper.DBType.MySQL.equals( mDBType ) )
		{
			super.unscheduleSelf();
		}
	}

	/**
	 * Gathers metric on a MySQL database and publishes the information into the
	 * topology tree.
	 */
	@Override
	public synchronized void monitor()
	{
		monitorMySQLDatabase();
	}

	/**
	 * Gathers metrics on a MySQL database and publishes the information into the
	 * topology tree.
	 */
	public void monitorMySQLDatabase()
	{
		Connection conn = null;

		try
		{
			conn = JDBCHelper.getConnection( mDataSource );

			// Publish all the metrics to the Topology Tree.
			TreeDataTransform transform = getTransform();
			mCdtFactory.pushRootContext( transform );
			transform.pushNode( NODE_DATABASE );
			// The host and database name form one node, so two databases on the same host stay
			// apart.
			transform.pushNode( DBSpaceMonitor.getCanonicalDbHostName() + "/" + mDatabaseName );
			transform.pushNode( NODE_DB_STATUS );
			publishGlobalStatus( conn, transform );
			transform.popNode();
			transform.popNode();
			transform.popNode();
			mCdtFactory.popRootContext( transform );

			Node metrics = ( (CanonicalDataHolder)transform.getResults() ).getNode();
			publish( metrics );
		}
		catch ( SQLException sqle )
		{
			CAT.errorUnexpected( "Error checking MySQL status.", sqle );
		}
		finally
		{
			JDBCHelper.cleanUp( conn );
		}
	}

	private void publishGlobalStatus( Connection conn, TreeDataTransform transform ) throws SQLException
	{
		Statement stmt = null;
		ResultSet rs = null;
		Statement rowCountStmt = null;

		try
		{
			stmt = conn.createStatement();
			rowCountStmt = conn.createStatement();
			rs = stmt.executeQuery( "SHOW GLOBAL STATUS" );
			// mMonitorPeriod is in seconds; the transform is given the period in milliseconds,
			// e.g. 60 becomes 60000.
			long sampledPeriod = mMonitorPeriod * 1000L;

			while ( rs.next() )
			{
				String variableName = rs.getString( 1 );
				// Variables the filter does not match are never parsed or stored, so mStatus only
				// holds matched names.
				if ( !mMySQLConfig.isMatched( variableName ) )
				{
					continue;
				}

				double statusValue = 0;
				try
				{
					// SHOW GLOBAL STATUS returns every value as text; non-numeric ones are skipped
					// without a sample.
					statusValue = Double.parseDouble( rs.getString( 2 ) );
				}
				catch ( NumberFormatException nfe )
				{
					CAT.ignoreException( "Non-numeric status variable: " + variableName, nfe );
					continue;
				}

				// The first time a variable is seen it only records a baseline; it is published
				// from the next run on, once a delta exists.
				StatusVariable var = mStatus.get( variableName );
				if ( var == null )
				{
					var = new StatusVariable( variableName );
					// produce 1st sample
					var.produceSample( statusValue );
					mStatus.put( var.getVariableName(), var );
					continue;
				}

				transform.pushNode( var.getVariableName() );
				transform.processValue( var.getUnit(), sampledPeriod, mMonitorTime, var.produceSample( statusValue ), null );
				transform.popNode();
			}
		}
		finally
		{
			JDBCHelper.cleanUp( stmt, rs );
			JDBCHelper.cleanUp( rowCountStmt );
		}
	}

	private void updateUnits()
	{
		// Adds or updates the status type's properties so that their units match
		// the MySQL monitor configuration.
		TopologyType statusType = mTopologyService.getType( "CatalystDatabaseStatus" );
		mTopologyService.performAction( statusType, new UpdateAction<TopologyType>()
		{
			@Override
			public TopologyType performAction( TopologyType type )
			{
				boolean isModified = false;
				type = mTopologyService.beginUpdate( type );

				Connection conn = null;
				try
				{
					conn = JDBCHelper.getConnection( mDataSource );
					Map<String, Double> snapshot = getStatusSnapshot( conn );

					TopologyType metricType = mTopologyService.getType( "Metric" );
					for ( String variableName : snapshot.keySet() )
					{
						if ( !mMySQLConfig.isMatched( variableName ) )
						{
							continue;
						}

						String propertyName = TopologyHelper.formObservationPropertyName( variableName );
						TopologyProperty prop = (TopologyProperty)type.findProperty( propertyName );
						Unit unit = mMySQLConfig.getUnit( variableName );
						// A matched variable with no property yet is added with the configured
						// unit.
						if ( prop == null )
						{
							type.addProperty( propertyName, variableName, metricType, false, true, false, null,
							        unit.getNameToken() );
							isModified = true;
						}
						else if ( !unit.getNameToken().equals( prop.getUnitName() ) )
						{
							// Remember the original property temp, as the handle
							// will become invalid soon.
							TopologyProperty origProp = prop;

							// Replace the property, keeping its IDs.
							type.removeProperty( propertyName );
							// Re-adding under the same name with the old property and name IDs
							// keeps stored data linked to this property while its unit changes.
							prop = type.addProperty( propertyName, variableName, metricType, false, true, false, null,
							        unit.getNameToken() );
							((TopologyPropertyImpl)prop).setPropertyID( origProp.getPropertyID() );
							((TopologyPropertyImpl)prop).setPropertyNameId( origProp.getPropertyNameId() );
							isModified = true;
						}
					}

					// endUpdate is called only when a property was added or replaced; otherwise
					// the update begun above is left unended.
					if ( isModified )
						mTopologyService.endUpdate( type );
				}
				finally
				{
					JDBCHelper.cleanUp( conn );
				}
				return null;
			}
		} );
	}

	public static Map<String, Double> getStatusSnapshot( Connection conn )
	{
		return JDBCHelper.getDatabaseAdapter( conn ).getStatusSnapshot( conn );
	}

	/** Return the delta of status between previous given snapshot and now */
	public static Map<String, Double> getStatusChange( Connection conn, Map<String, Double> originalStatus )
	{
		Map<String, Double> newStatus = getStatusSnapshot( conn );

		// A second snapshot taken right away measures the change caused by taking a
		// snapshot, which is subtracted from each delta.
		Map<String, Double> calibrate = getStatusSnapshot( conn );

		// LinkedHashMap keeps the order the adapter returned the variables in.
		Map<String, Double> results = new LinkedHashMap<String, Double>( 4 );
		for ( Map.Entry<String, Double> entry : newStatus.entrySet() )
		{
			Double oldVal = originalStatus.get( entry.getKey() );
			if ( oldVal != null )
			{
				// A variable absent from the original snapshot is reported with its full current
				// value instead of a delta.
				double delta = entry.getValue() - oldVal;
				// adjust the delta by using calibrate_end diff
				if ( calibrate.containsKey( entry.getKey() ) )
					delta -= calibrate.get( entry.getKey() ) - newStatus.get( entry.getKey() );

				// Zero deltas are dropped, so the result holds only variables that changed or are
				// new.
				if ( delta != 0 )
					results.put( entry.getKey(), delta );
			}
			else
			{
				results.put( entry.getKey(), entry.getValue() );
			}
		}
		return results;
	}

	/**
	 * Internal type that holds info about a MySQL status variable and generates its sample value.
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
			// Unit and snapshot flag are fixed when the variable is first seen; a later config
			// change does not reach variables already in mStatus.
			mUnit = mMySQLConfig.getUnit( variableName );
			mIsSnapshot = mMySQLConfig.isSnapshot( variableName );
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
		 * Produces a new sample value that is based on the specified MySQL status value.
		 * 
		 * @param newValue - new MySQL status value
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
				// A counter that went down, as after a server restart, is taken as counting from
				// zero, so the new value itself is the delta.
				if ( newValue < mPreviousValue )
				{
					// Break in the history.
					sample = newValue;
				}
				else
				{
					sample = newValue - mPreviousValue;
				}
				// Dividing by the period turns the delta into a per-second rate, e.g. 1200 - 600
				// over 60 seconds gives 10.
				sample /= mMonitorPeriod;
			}
			mPreviousValue = newValue;
			return sample;
		}
	}

	/** Extends AbstractConfigWrapper to add MySQL monitor configuration validations. */
	private static final class MySQLMonitorConfig extends AbstractConfigWrapper
	{
		MySQLMonitorConfig( Config config )
		{
			super( config );
		}

		@Override
		protected void validate() throws InvalidValueException
		{
			validateIsList( "VariableFilter", Regexp.class );
			validateIsMap( "SnapshotVariables", Regexp.class, Boolean.class );
			validateIsMap( "Units", Regexp.class, String.class );
			super.validate();
		}

		boolean isMatched( String variable )
		{
			Object val = mConfig.getMappedValueByKey( "VariableFilter", variable );
			// An unmatched variable gives null and counts as not matched.
			return val != null && (Boolean)val;
		}

		boolean isSnapshot( String variable )
		{
			Object val = mConfig.getMappedValueByKey( "SnapshotVariables", variable );
			return val != null && (Boolean)val;
		}

		Unit getUnit( String variable )
		{
			String unit = (String)mConfig.getMappedValueByKey( "Units", variable );
			if ( unit == null )
			{
				// A variable with no configured unit counts as count.
				unit = Unit.COUNT.getNameToken(); // count by default
			}
			// Accumulated variables get "/second" appended, e.g. "count" becomes "count/second",
			// matching the per-second samples.
			if ( !isSnapshot( variable ) )
			{
				// Metrics are recorded in the per-second unit.
				unit += "/second";
			}
			return Unit.getUnit( unit );
		}

	}

	public void setDataSource( DataSource dataSource )
	{
		mDataSource = dataSource;
	}

}
