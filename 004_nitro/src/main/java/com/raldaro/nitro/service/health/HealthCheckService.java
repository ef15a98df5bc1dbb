/*
 * Reports the health of a set of JMX services plus the database. Service ObjectNames are stored by
 * setHealthCheckListeners and resolved through the MBean server anew on every check. Database
 * health comes from a query on the configured DataSource, and the result is cached for
 * mDbCheckInterval milliseconds. healthCheck folds every state into one string,
 * detailedHealthCheck lists abnormal services one per line, and healthDiagnosis adds each
 * service's diagnostic snapshot. setHealthCheckListeners, setDataSource and setBeanServer must be
 * called before any check, since the listener collection starts null.
 */
package com.raldaro.nitro.service.health;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.diagnostic.DiagnosticListener;
import com.raldaro.nitro.service.util.JDBCHelper;
import com.raldaro.nitro.service.util.JmxHelper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.sql.DataSource;

import org.jboss.system.ServiceMBeanSupport;

/**
 * The service that performs health-checking for a range of services.
 */
public class HealthCheckService extends AbstractNitrogenService implements HealthCheckServiceMBean {
	private static final LogCategory CAT = LogCategory.getInstance(HealthCheckService.class);

	/**
	 * All services that may be consulted when health checking is performed on
	 * demand. Values in the list are ObjectNames of service instances.
	 */
	private Collection<ObjectName> mHealthCheckListeners;

	/**
	 * Null until the first query, which forces isDatabaseOK to check the database on its first
	 * call.
	 */
	private Timestamp mDbCheckTime = null;

	/**
	 * Result of the last query; it starts true but is overwritten by that first query.
	 */
	private boolean mIsDBHealthy = true;

	private DataSource mDataSource;

	private MBeanServer mBeanServer;

	/**
	 * Milliseconds. At 0, a cached result is reused only within the same millisecond, because
	 * Timestamp.before is strict.
	 */
	private long mDbCheckInterval;

	/**
	 * Names come back in canonical form, which may order key properties differently from the
	 * strings that were set.
	 */
	public String[] getHealthCheckListeners() {
		String[] names = new String[mHealthCheckListeners.size()];

		int i = 0;
		for (ObjectName name : mHealthCheckListeners) {
			names[i++] = name.getCanonicalName();
		}

		return names;
	}

	/**
	 * Replaces the whole list. Each name is trimmed, and malformed ones are logged and skipped, so
	 * three names with one malformed leave two entries.
	 */
	public void setHealthCheckListeners(String[] names) {
		mHealthCheckListeners = new ArrayList<ObjectName>();
		for (int i = 0; i < names.length; i++) {
			try {
				mHealthCheckListeners.add(new ObjectName(names[i].trim()));
			} catch (MalformedObjectNameException e) {
				CAT.log("invalidListenerName", names[i], e);
			}
		}
	}

	public String healthCheck() {
		CAT.debug("Performing overall health check...");

		// HEALTH_NORMAL | HEALTH_CRITICAL is 0 | 0x100, which is just HEALTH_CRITICAL.
		int healthState = isDatabaseOK() ? HEALTH_NORMAL
				: HEALTH_NORMAL | HEALTH_CRITICAL;

		// Keeps the numeric maximum. The constants rise from 0x0 through 0x10000, so the worst
		// state wins: a critical database (0x100) with a warning listener (0x10) stays Critical. A
		// value outside the constants, such as 0x110, maps to Unknown.
		for (HealthCheckListener listener : getListenerRefs()) {
			int h = listener.getHealthState();
			if (h > healthState) {
				healthState = h;
			}
		}

		return getHealthStateString(healthState);
	}

	public String detailedHealthCheck() {
		CAT.debug("Performing detailed health check...");
		StringBuffer detail = new StringBuffer(1024);

		// A database failure is listed under this service's own name as Critical.
		if (!isDatabaseOK()) {
			detail.append(this.getServiceName()).append(':').append(
					getHealthStateString(HEALTH_CRITICAL)).append(
					"\n");
		}

		for (HealthCheckListener listener : getListenerRefs()) {
			int healthState = listener.getHealthState();
			// Only abnormal services are listed, so an empty result means everything is normal.
			if (healthState == HEALTH_NORMAL) {
				continue;
			}

			// JBoss services show their name and lifecycle state. Others, including DummyListener,
			// use toString, giving for example "name[cannot be located]: Not fully available".
			if (listener instanceof ServiceMBeanSupport) {
				ServiceMBeanSupport service = (ServiceMBeanSupport) listener;
				detail.append(service.getServiceName());
				detail.append("(").append(service.getStateString()).append(")");
			} else {
				detail.append(listener);
			}
			detail.append(": ");
			detail.append(getHealthStateString(healthState));

			detail.append("\n");
		}

		return detail.toString();
	}

	public String healthDiagnosis() {
		CAT.debug("Dumping diagnosis for services in abnormal health state...");
		StringBuffer detail = new StringBuffer(1024);

		if (!isDatabaseOK()) {
			detail.append(this.getServiceName()).append(':').append(
					getHealthStateString(HEALTH_CRITICAL)).append(
					"\n").append("database connection is lost").append("\n");
		}

		for (HealthCheckListener listener : getListenerRefs()) {
			int healthState = listener.getHealthState();
			if (healthState == HEALTH_NORMAL) {
				continue;
			}

			if (listener instanceof ServiceMBeanSupport) {
				ServiceMBeanSupport service = (ServiceMBeanSupport) listener;
				detail.append(service.getServiceName());
				detail.append("(").append(service.getStateString()).append(")");
			} else {
				detail.append(listener);
			}
			detail.append(": ");
			detail.append(getHealthStateString(healthState));

			// The snapshot is captured into an in-memory buffer and flushed before its text is
			// appended.
			if (listener instanceof DiagnosticListener) {
				detail.append("\n");
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				PrintStream out = new PrintStream(bytes);
				((DiagnosticListener) listener).diagnosticSnapshot(out);
				out.flush();
				detail.append(bytes.toString());
			}
		}

		return detail.toString();
	}

	/**
	 * Matches exact constants only, so a combined value falls to Unknown.
	 */
	private String getHealthStateString(int healthState) {

		switch (healthState) {
		case HEALTH_NORMAL:
			return HealthCheckListener.STATE_HEALTH_NORMAL;
		case HEALTH_WARNING:
			return HealthCheckListener.STATE_HEALTH_WARNING;
		case HEALTH_CRITICAL:
			return HealthCheckListener.STATE_HEALTH_CRITICAL;
		case HEALTH_FATAL:
			return HealthCheckListener.STATE_HEALTH_FATAL;
		case HEALTH_NOTAVAILABLE:
			return HealthCheckListener.STATE_HEALTH_NOTAVAILABLE;
		default:
			return HealthCheckListener.STATE_HEALTH_UNKNOWN;
		}
	}

	/**
	 * @return real instances to be consulted for health states
	 */
	private Collection<HealthCheckListener> getListenerRefs() {
		// Rebuilt on every call. A name with no bean, a bean of the wrong type, or an
		// IllegalStateException from the lookup becomes a DummyListener. That listener reports
		// HEALTH_NOTAVAILABLE, which raises the overall state instead of aborting the check.
		Collection<HealthCheckListener> allListeners = new ArrayList<HealthCheckListener>();
		for (ObjectName listenerName : mHealthCheckListeners) {
			try {
				Object obj = JmxHelper.getMBeanImpl(getBeanServer(),
						listenerName);
				if (obj == null || !(obj instanceof HealthCheckListener)) {
					CAT.log("invalidListenerName", listenerName
							.getCanonicalName());
					allListeners.add(new DummyListener(listenerName
							.getCanonicalName()));
				} else {
					allListeners.add((HealthCheckListener) obj);
				}
			} catch (IllegalStateException e) {
				CAT.log("invalidListenerName", listenerName.getCanonicalName(),
						e);
				allListeners.add(new DummyListener(listenerName
						.getCanonicalName()));
			}
		}
		return allListeners;
	}

	public boolean isDatabaseOK() {

		// Queries again only if there was no earlier check or the last one is older than the
		// interval. With an interval of 60000 and a check 30 seconds ago, the cached flag is
		// returned.
		if ((mDbCheckTime == null)
				|| (mDbCheckTime.before(new Timestamp(System
						.currentTimeMillis()
						- this.mDbCheckInterval)))) {
			this.checkDBHealth();
		}
		return mIsDBHealthy;
	}

	protected void checkDBHealth() {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			conn = JDBCHelper.getConnection(this.getDataSource());
			stmt = conn.createStatement();
			// Health means only that the query and the row reads finish without throwing; the
			// values read are ignored.
			rs = stmt.executeQuery("select * from database_version");
			while (rs.next()) {
				rs.getString(1);
			}
			this.mDbCheckTime = new Timestamp(System.currentTimeMillis());
			this.mIsDBHealthy = true;

		} catch (Throwable ex) {
			// connection failed
			CAT.debug("Database problem?", ex);
			// The time is stamped on failure too, so a down database is not queried again until
			// the interval passes. Catching Throwable also covers a null DataSource.
			this.mDbCheckTime = new Timestamp(System.currentTimeMillis());
			this.mIsDBHealthy = false;
		} finally {
			//clean up anyway - may fail in case the database is down
			try {
				JDBCHelper.cleanUp(rs);
				JDBCHelper.cleanUp(stmt);
				JDBCHelper.cleanUp(conn);
			} catch (Throwable t) {
				CAT.ignoreException("Cleanup may fail if the database is down, ignore the error", t);
			}			
		}
	}

	public long getDbCheckInterval() {
		return this.mDbCheckInterval;
	}

	public void setDbCheckInterval(long dbCheckInterval) {
		this.mDbCheckInterval = dbCheckInterval;
	}

	/**
	 * For (possible) unreachable service
	 */
	static class DummyListener implements HealthCheckListener {
		/**
		 * Holds the canonical name, used only in toString.
		 */
		private String mName;

		public DummyListener(String name) {
			mName = name;
		}

		public int getHealthState() {
			return HEALTH_NOTAVAILABLE;
		}

		@Override
		public String toString() {
			return mName + "[cannot be located]";
		}
	}

	/**
	 * Source of the connections used by checkDBHealth.
	 */
	public DataSource getDataSource() {
    	return mDataSource;
    }
	
	public void setDataSource(DataSource dataSource) {
    	this.mDataSource = dataSource;
    }

	/**
	 * Server that getListenerRefs uses to resolve listener names.
	 */
	public MBeanServer getBeanServer() {
    	return mBeanServer;
    }
	
	public void setBeanServer(MBeanServer beanServer) {
    	this.mBeanServer = beanServer;
    }
}
