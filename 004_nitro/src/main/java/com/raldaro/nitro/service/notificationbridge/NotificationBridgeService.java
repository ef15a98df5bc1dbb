/*
 * Relays notifications across the cluster. handleNotification ignores LocalWrapperNotification. It
 * delivers a BridgeWrapperNotification from another node through the local MBean named by the
 * wrapped source. Anything else is wrapped with this node's name and sent. startService creates
 * the partition proxy when a partition name is set, registers the subscription MBean under the
 * subscriber name and subscribes it. stopService undoes the last two steps in reverse.
 */
package com.raldaro.nitro.service.notificationbridge;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.NitrogenBroadcastingService;
import com.raldaro.nitro.service.ServiceMBeanUtil;
import com.raldaro.nitro.service.data.DataService;
import com.raldaro.nitro.service.diagnostic.DiagnosticUtil;
import com.raldaro.nitro.service.util.JmxHelper;

import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.Notification;
import javax.management.ObjectName;

import org.jboss.ha.framework.server.ClusterPartitionMBean;
import org.jboss.ha.jmx.HAServiceMBeanSupport;
import org.jboss.mx.util.MBeanProxyExt;
import org.w3c.dom.Element;

/**
 * <code>NotificationBridgeService</code> relays the notifications it receives locally to the other nodes of the
 * cluster, and re-broadcasts the notifications received from other nodes through their local source MBeans.
 * 
 */

public class NotificationBridgeService extends HAServiceMBeanSupport implements NotificationBridgeServiceMBean {
    private static final LogCategory CAT = LogCategory.getInstance(NotificationBridgeService.class);
    protected ObjectName mPartitionServiceName;
    protected ClusterPartitionMBean mClusterPartition;
    /**
     * Static, so every instance in this JVM shares one sequence. getAndIncrement hands out 0, 1, 2
     * and so on without duplicates, even across threads.
     */
    private static AtomicLong mNotificationCounter = new AtomicLong();
    private NotificationBridgeSubscription mSubscription;
    private ObjectName mSubscriberName;

    public NotificationBridgeService()
    {
        // Created once per service and reused across start and stop cycles; it is registered on
        // the server only in startService.
        mSubscription = new NotificationBridgeSubscription();
    }

    @Override
    public void jbossInternalStart() throws Exception
    {
        String moi = ServiceMBeanUtil.getDisplayName(this);
        // A state message is logged before and after the base start, so if the base start throws,
        // only the first one appears.
        ServiceMBeanUtil.logStateChangeMessage(2, moi);
        super.jbossInternalStart();
        ServiceMBeanUtil.logStateChangeMessage(3, moi);
    }

    @Override
    public void jbossInternalStop()
    {
        String moi = ServiceMBeanUtil.getDisplayName(this);
        // Same bracketing for stop: the second message is logged only once the base stop has
        // returned.
        ServiceMBeanUtil.logStateChangeMessage(1, moi);
        super.jbossInternalStop();
        ServiceMBeanUtil.logStateChangeMessage(0, moi);

    }

    protected void startService() throws Exception
    {
        super.startService();
        // Without a partition name mClusterPartition stays null, and handleNotification then
        // uses the standalone node name.
        if (mPartitionServiceName != null)
        {
            mClusterPartition = (ClusterPartitionMBean) MBeanProxyExt.create(ClusterPartitionMBean.class,
                    mPartitionServiceName);
        }
        // The subscription must be registered on the server before subscribe is called. subscribe
        // is given this service's own name as the listener, so the subscribed notifications reach
        // handleNotification.
        getServer().registerMBean(mSubscription, getSubscriberName());
        mSubscription.subscribe(true, getServiceName());
    }

    // Attributes ------------------------------------------------------
    public ObjectName getSubscriberName()
    {
        return mSubscriberName;
    }

    public void setSubscriberName(ObjectName subcriberName)
    {
        this.mSubscriberName = subcriberName;
    }

    public ObjectName getClusterPartitionName()
    {
        return mPartitionServiceName;
    }

    public void setClusterPartitionName(ObjectName name)
    {
        mPartitionServiceName = name;
    }
    
    @Override
    protected void stopService() throws Exception
    {
        // Reverse of startService: stop listening first, then unregister the subscription MBean,
        // then run the base stop.
        mSubscription.unsubscribe();
        getServer().unregisterMBean(getSubscriberName());
        super.stopService();
    }

    public void setSubscriptionList(Element list)
    {
        mSubscription.setSubscriptionList(list);
    }

    public void diagnosticSnapshot(PrintStream os)
    {
        // Writes only a separator; no bridge state is included.
        os.print("\n-----\n");
    }
        
    public String diagnosticSnapshotAsString()
    {
        return DiagnosticUtil.diagnosticSnapshotAsString(this);
    }
    
    public int getHealthState()
    {
        // Always reports 0, whatever the state of the bridge or the cluster.
        return 0;
    }

    public void handleNotification(Notification notification, java.lang.Object handback)
    {
        // Without this check, a notification re-sent locally by the bridge would be wrapped and
        // sent back out, bouncing between nodes.
        if (notification instanceof LocalWrapperNotification) // We don't send our own notification out
            return;

        // Without a cluster partition this server is the only node and takes the standalone name.
        String nodeName = (mClusterPartition != null) ? mClusterPartition.getNodeName() : DataService.DFLT_SERVER_NAME;

        // A relayed notification is only ever delivered locally, never sent on to the cluster
        // again.
        if (notification instanceof BridgeWrapperNotification)
        {
            // getSenderID returns the message field, which the wrapper constructor filled with the
            // sending node's name.
            BridgeWrapperNotification wrapperNotification = (BridgeWrapperNotification) notification;

            // Ignore self send
            if (wrapperNotification.getSenderID().equals(nodeName))
            {
                return;
            }

            Notification originalNotification = wrapperNotification.getWrapNotification();

            Object source = originalNotification.getSource();
            Object sender;

            // Only a source given as an ObjectName can be looked up; any other source type drops
            // the notification.
            if (source instanceof ObjectName)
            {
                sender = JmxHelper.getMBeanImpl(getServer(), ((ObjectName) source));

                // If no MBean is found or it is not a NitrogenBroadcastingService, the
                // notification is dropped. Wrapping it makes this bridge skip the copy if it hears
                // it again.
                if (sender != null && sender instanceof NitrogenBroadcastingService)
                {
                    ((NitrogenBroadcastingService) sender).sendNotification(LocalWrapperNotification
                            .wrapNotification(originalNotification));
                }

            }

            return;
        }

        // A local notification: it is wrapped with this node's name and the next counter value.
        // For example, with the counter at 5 it is sent with sequence 5 and leaves the counter at
        // 6.
        sendNotification(new BridgeWrapperNotification(getServiceName(), mNotificationCounter.getAndIncrement(), nodeName,
                notification));
    }

}
