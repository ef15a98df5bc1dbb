/*
 * Management interface of the bridge. Besides the HA service contract, it makes the bridge a
 * notification, diagnostic and health-check listener. It exposes the subscriber MBean name and the
 * cluster partition name as attributes, accepts the subscription list as XML, and offers a text
 * diagnostic snapshot.
 */
package com.raldaro.nitro.service.notificationbridge;

import com.raldaro.nitro.service.diagnostic.DiagnosticListener;
import com.raldaro.nitro.service.health.HealthCheckListener;

import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.jboss.ha.jmx.HAServiceMBean;
import org.w3c.dom.Element;

/**
 * MBean interface for the <code>NotificationBridgeService</code> MBean.
 * 
 */
public interface NotificationBridgeServiceMBean extends HAServiceMBean, NotificationListener, DiagnosticListener, HealthCheckListener
{
    public ObjectName getSubscriberName();

    public void setSubscriberName(ObjectName subscriberName);

    public ObjectName getClusterPartitionName();

    public void setClusterPartitionName(ObjectName clusterPartitionName);

    public void setSubscriptionList(Element list);

    public String diagnosticSnapshotAsString();
}
