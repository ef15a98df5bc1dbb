/*
 * Implements the HA membership MBean contract for a single node with no cluster behind it. Every
 * setter, listener method, lifecycle method and notification method has an empty body, so nothing
 * passed in is kept. Getters return null, false or zero, except that getIsPrimaryServer returns
 * true and getNodeName returns a fixed string. Callers must cope with null from the collection,
 * name and configuration getters.
 */
package com.raldaro.nitro.service.ha;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.Properties;

import javax.management.ListenerNotFoundException;
import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.jboss.ha.framework.server.ClusterPartitionMBean;

/**
 * A non-functional HAMembershipService implementation for standalone deployment.
 */
public class StandaloneHAMembershipServiceImpl implements HAMembershipServiceMBean {

	/**
	 * The listener is dropped, so no membership change is ever reported, and removal below has
	 * nothing to remove.
	 */
	public void addHAMembershipChangeListener(HAMembershipUpdateListener l) {
	}

	public String diagnosticSnapshotAsString() {
		return null;
	}

	/**
	 * Null rather than an empty collection, so a caller that iterates the members must check for
	 * null first.
	 */
	public Collection<String> getClusterMembers() {
		return null;
	}

	public boolean getClusterModeEnabled() {
		return false;
	}

	public boolean getClusterModeSupported() {
		return false;
	}

	public ObjectName getClusterPartitionName() {
		return null;
	}

	public String getDataSourceJNDIName() {
		return null;
	}

	public String getHostName() {
		return null;
	}

	public boolean getIsClusterTimeInSync() {
		return false;
	}

	/**
	 * A lone node answers as the primary server, even though getPrimaryServerHostName and
	 * getPrimaryServerNodeName return null.
	 */
	public boolean getIsPrimaryServer() {
		return true;
	}

	public ObjectName getLicensingService() {
		return null;
	}

	/**
	 * The same literal is returned whatever the host, while getHostName returns null.
	 */
	public String getNodeName() {
		return "Foglight";
	}

	public String getPrimaryServerHostName() {
		return null;
	}

	public String getPrimaryServerSystemConfig(String configName) {
		return null;
	}

	public Properties getPrimaryServerSystemConfigs() {
		return null;
	}

	public String getSystemConfig(String configName) {
		return null;
	}

	public Properties getSystemConfigs() {
		return null;
	}

	public Date getSystemTime() {
		return null;
	}

	/**
	 * Stays 0 after setTimeSyncMargin, because that setter stores nothing.
	 */
	public long getTimeSyncMargin() {
		return 0;
	}

	/**
	 * Returns a null Boolean; unboxing it straight into a boolean throws NullPointerException.
	 */
	public Boolean hadLostDatbaseConnection() {
		return null;
	}

	public void removeHAMembershipChangeListener(HAMembershipUpdateListener l) {
	}

	public void setClusterPartitionName(ObjectName name) {
	}

	public void setDataSourceJNDIName(String dataSourceJNDIName) {
	}

	public void setLicensingService(ObjectName name) {
	}

	public void setTimeSyncMargin(long timeSyncMargin) {
	}

	/**
	 * The call does nothing and never throws, despite the throws clause.
	 */
	public void callMethodOnPartition(String methodName, Object[] args)
			throws Exception {
	}

	public ClusterPartitionMBean getClusterPartition() {
		return null;
	}

	public Serializable getDistributedState(String key) {
		return null;
	}

	public String getPartitionName() {
		return null;
	}

	public void sendNotification(Notification notification) {
	}

	public void setClusterPartition(ClusterPartitionMBean clusterPartition) {
	}

	/**
	 * The value is discarded, so getDistributedState returns null for any key, including one just
	 * set.
	 */
	public void setDistributedState(String key, Serializable value)
			throws Exception {
	}

	public void setPartitionName(String partitionName) {
	}

	public String getName() {
		return null;
	}

	/**
	 * State is 0 and getStateString gives null, since no lifecycle is tracked.
	 */
	public int getState() {
		return 0;
	}

	public String getStateString() {
		return null;
	}

	public void jbossInternalLifecycle(String lifecycle) throws Exception {
	}

	/**
	 * All four lifecycle calls do nothing, so they may run in any order or repeat.
	 */
	public void create() throws Exception {
	}

	public void destroy() {
	}

	public void start() throws Exception {
	}

	public void stop() {
	}

	public void addNotificationListener(NotificationListener listener,
			NotificationFilter filter, Object handback)
			throws IllegalArgumentException {
	}

	public MBeanNotificationInfo[] getNotificationInfo() {
		return null;
	}

	public void removeNotificationListener(NotificationListener listener)
			throws ListenerNotFoundException {
	}

	public void handleNotification(Notification notification, Object handback) {
	}

	/**
	 * 0 equals HEALTH_NORMAL in HealthCheckListener, so a health check that consults this bean
	 * counts it as normal.
	 */
	public int getHealthState() {
		return 0;
	}

	public void diagnosticSnapshot(PrintStream os) {
	}

    public String getPrimaryServerNodeName() {
        return null;
    }

    public ObjectName getDbConnectionPool() {
		return null;
	}

	/**
	 * Database loss is never fatal here, and setTreatDbDisconnectionAsFatal leaves this at false.
	 */
	public boolean isTreatDbDisconnectionAsFatal() {
		return false;
	}

	public void setDbConnectionPool(ObjectName dbConnectionPool) {
	}

	public void setTreatDbDisconnectionAsFatal(boolean treatDbDisconnectionAsFatal) {
	}

}
