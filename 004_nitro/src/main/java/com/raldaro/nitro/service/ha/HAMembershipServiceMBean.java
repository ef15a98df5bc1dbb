package com.raldaro.nitro.service.ha;

import com.raldaro.nitro.service.diagnostic.DiagnosticListener;
import com.raldaro.nitro.service.health.HealthCheckListener;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.Properties;

import javax.management.Notification;
import javax.management.NotificationBroadcaster;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.jboss.ha.framework.server.ClusterPartitionMBean;
import org.jboss.ha.jmx.HAServiceMBean;

/**
 * Management interface of the HA membership service: which server of the cluster is primary,
 * the cluster members and their system settings, and listeners for role changes.
 */
public interface HAMembershipServiceMBean extends HAServiceMBean, NotificationBroadcaster, NotificationListener,
		DiagnosticListener, HealthCheckListener {

	void addHAMembershipChangeListener(HAMembershipUpdateListener l);

	void removeHAMembershipChangeListener(HAMembershipUpdateListener l);

	Collection<String> getClusterMembers();

	boolean getClusterModeEnabled();

	boolean getClusterModeSupported();

	ObjectName getClusterPartitionName();

	void setClusterPartitionName(ObjectName name);

	ClusterPartitionMBean getClusterPartition();

	void setClusterPartition(ClusterPartitionMBean clusterPartition);

	String getDataSourceJNDIName();

	void setDataSourceJNDIName(String dataSourceJNDIName);

	ObjectName getDbConnectionPool();

	void setDbConnectionPool(ObjectName dbConnectionPool);

	boolean isTreatDbDisconnectionAsFatal();

	void setTreatDbDisconnectionAsFatal(boolean treatDbDisconnectionAsFatal);

	String getHostName();

	String getNodeName();

	boolean getIsClusterTimeInSync();

	boolean getIsPrimaryServer();

	String getPrimaryServerHostName();

	String getPrimaryServerNodeName();

	String getPrimaryServerSystemConfig(String configName);

	Properties getPrimaryServerSystemConfigs();

	String getSystemConfig(String configName);

	Properties getSystemConfigs();

	Date getSystemTime();

	long getTimeSyncMargin();

	void setTimeSyncMargin(long timeSyncMargin);

	ObjectName getLicensingService();

	void setLicensingService(ObjectName name);

	Boolean hadLostDatbaseConnection();

	void callMethodOnPartition(String methodName, Object[] args) throws Exception;

	Serializable getDistributedState(String key);

	void setDistributedState(String key, Serializable value) throws Exception;

	void sendNotification(Notification notification);
}
