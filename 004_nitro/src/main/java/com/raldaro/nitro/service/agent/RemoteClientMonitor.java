/*
 * Publishes a record for each remote client: whether it is connected, plus its name, adapter and
 * host attributes. On the active instance, each periodic monitor() run merges the live installer
 * handlers and remote managers with the RemoteClient topology objects. It then feeds them through
 * a tree transform under AgentFramework/RemoteClients/<id>. Registration and unregistration
 * notifications from the agent manager produce a single-client update, wrapped in a CDTTask and
 * passed to processIncomingData. setAgentManager and setQueryService must be called before
 * startService, which registers the listener; stopService removes it.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.unit.Unit;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.agent.spi.AgentProtocolHandler;
import com.raldaro.nitro.service.agent.spi.DataHolder;
import com.raldaro.nitro.service.agent.spi.RawDataWrapper;
import com.raldaro.nitro.service.agent.spi.RemoteAgentHome;
import com.raldaro.nitro.service.agent.spi.RemoteManagerBase;
import com.raldaro.nitro.service.agent.spi.TreeDataTransform;
import com.raldaro.nitro.service.monitor.AbstractMonitor;
import com.raldaro.nitro.service.query.QueryService;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;
import com.raldaro.nitro.service.topology.CoreSchemaConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.Notification;
import javax.management.NotificationListener;

/**
 * monitor which gathers all incoming remote client connections and publishes
 * metrics about them
 */
public class RemoteClientMonitor extends AbstractMonitor
                                 implements RemoteClientMonitorMBean,
                                            NotificationListener,
                                            CoreSchemaConstants {
    private static final LogCategory CAT = LogCategory.getInstance(RemoteClientMonitor.class);
    private static final String NODE_AGENT_FRAMEWORK = "AgentFramework";
    private static final String NODE_REMOTE_CLIENTS = "RemoteClients";
    private static final String NODE_ATTRIBUTES = "attributes";
    private static final String NODE_METRICS = "metrics";
    private static final String NODE_HOSTNAME = "hostName";

    private AgentManager mAgentManager;
    private QueryService mQueryService;

    @Override
    protected void startService() throws Exception {
        super.startService();
        // The null filter and handback mean every notification from the agent manager arrives
        // here. handleNotification does the filtering.
        mAgentManager.addNotificationListener(this, null, null);
    }

    @Override
    protected void stopService() throws Exception {
        // The listener is removed before the base service stops, so no notification is handled
        // during or after shutdown.
        mAgentManager.removeNotificationListener(this);
        super.stopService();
    }

    public void setAgentManager(AgentManager agentManager) {
        mAgentManager = agentManager;
    }

    public void setQueryService(QueryService queryService) {
        mQueryService = queryService;
    }

    // NotificationListener implementation
    public void handleNotification(Notification notification, Object handback) {
        final String type = notification.getType();
        // Acts only on notifications that the agent manager itself emitted, and only for the two
        // registration types; everything else is ignored. The user data is expected to be the
        // client object.
        if (notification.getSource().equals(mAgentManager.getServiceName())) {
            if ("agent.manager.registered".equals(type)) {
                processClientNotification(notification.getUserData(), true);
            } else if ("agent.manager.unregistered".equals(type)) {
                processClientNotification(notification.getUserData(), false);
            }
        }
    }

    // AbstractMonitor override
    @Override
    public void monitor() {
        // Only the active instance publishes; on any other instance a monitor run does nothing.
        if (!mAgentManager.isIsActiveInstance()) {
            return;
        }
        final List<Object> clients = new ArrayList<Object>();
        clients.addAll(mAgentManager.queryAllRemoteInstallerHandlers());
        clients.addAll(mAgentManager.queryAllRemoteManagers());
        // Including topology objects gives previously known clients a record even when they are
        // not connected now. Such a record is never marked connected, so it reports 0.
        final Collection<TopologyObject> topObjects = queryExistingClientObjects();
        final Collection<RemoteClientInfo> rawData = buildClientInfo(clients, true, topObjects);
        // The sample rate is the monitor period and the timestamp is the current run's
        // mMonitorTime. Notification updates use 0 and their own time instead.
        final DataHolder data = performCDT(rawData, 
                                           getMonitorPeriodMillis(),
                                           mMonitorTime);
        publish(data);
    }

    private Collection<TopologyObject> queryExistingClientObjects() {
        try {
            return mQueryService.queryTopologyObjects("RemoteClient");
        } catch (QueryVerificationException ex) {
            CAT.errorUnexpected("Unable to query for RemoteClient objects: " + ex, ex);
            return Collections.emptyList();
        }
    }

    private static Collection<RemoteClientInfo> buildClientInfo(Collection<Object> clients,
                                                                boolean connected,
                                                                Collection<TopologyObject> topObjects) {
        // Keyed by client id, so each id appears once. For example, topology ids {X, Y} plus a
        // live client Y gives X with connected false and no attributes, and Y with connected true
        // and three attributes.
        final Map<String, RemoteClientInfo> infoMap = new HashMap<String, RemoteClientInfo>(topObjects.size());
        for (TopologyObject obj : topObjects) {
            final String id = obj.getString("id");
            infoMap.put(id, new RemoteClientInfo(id));
        }
        for (Object o : clients) {
            // Null entries and objects that are not RemoteManagerBase are logged at debug level
            // and skipped, so they never produce a record.
            if (!(o instanceof RemoteManagerBase)) {
                CAT.debug("buildClientInfo: skipping: " + (o == null ? "null" : o.getClass()));
                continue;
            }
            final RemoteManagerBase client = (RemoteManagerBase)o;
            final RemoteAgentHome rh = client.getRemoteHomeId();
            final AgentProtocolHandler adapter = client.getProtocolHandler();
            // The id built here must match the topology object's "id" string for a live client to
            // merge into an existing entry instead of creating a second one.
            final String id = AgentUtil.buildRemoteClientId(rh);
            RemoteClientInfo info = infoMap.get(id);
            if (info == null) {
                info = new RemoteClientInfo(id);
                infoMap.put(id, info);
            }
            // Attribute names act as keys, so repeating a client overwrites earlier values.
            info.addAttr("name", rh.getDisplayName());
            info.addAttr("agentAdapterName", adapter.getSimpleName());
            info.addAttr("hostName", rh.getHostName());
            // The same flag is applied to every client in this call: true for monitor runs and for
            // registrations, false for unregistrations.
            info.setConnected(connected);            
        }
        return Collections.unmodifiableCollection(infoMap.values());
    }

    private void processClientNotification(Object client, boolean connected) {
        // With a singleton list and no topology objects, the result holds at most one record. It
        // is empty when the notification's data is not a RemoteManagerBase, and then nothing is
        // sent.
        final Collection<RemoteClientInfo> rawData = 
                buildClientInfo(Collections.singletonList(client), connected, Collections.emptyList());
        if (!rawData.isEmpty()) {
            // The transform is deferred: the agent manager later calls getTransformedData on the
            // task.
            mAgentManager.processIncomingData(new CDTTask(rawData));
        }
    }

    private DataHolder performCDT(Collection<RemoteClientInfo> data,
                                  long sampleRate,
                                  long timestamp) {
        // Each pushNode must be matched by a popNode, and pushRootContext by popRootContext. This
        // yields paths such as AgentFramework/RemoteClients/<id>/metrics/connected and
        // AgentFramework/RemoteClients/<id>/attributes/hostName.
        final TreeDataTransform transform = getTransform();
        mCdtFactory.pushRootContext(transform);
        transform.pushNode(NODE_AGENT_FRAMEWORK);
        transform.pushNode(NODE_REMOTE_CLIENTS);
        for (RemoteClientInfo info : data) {
            transform.pushNode(info.getId());
            {
                transform.pushNode(NODE_METRICS);
                {
                    transform.pushNode("connected");
                    // Encodes connection state as a count: 1.0 when connected, 0.0 otherwise.
                    final double isConnectedValue = info.isConnected() ? 1.0 : 0.0;
                    transform.processValue(Unit.COUNT, sampleRate, timestamp, isConnectedValue, null);
                    transform.popNode();
                }
                transform.popNode();

                transform.pushNode(NODE_ATTRIBUTES);
                {
                    for (Map.Entry<String, String> entry : info.getAttributes().entrySet()) {
                        transform.pushNode(entry.getKey());
                        // Attributes carry their text as the string value, with a numeric value of
                        // 0.
                        transform.processValue(Unit.COUNT, sampleRate, timestamp, 0, entry.getValue());
                        transform.popNode();
                    }
                }
                transform.popNode();
            }
            transform.popNode();
        }
        // Closes RemoteClients and then AgentFramework, so the transform is back at its root
        // before the context is popped.
        transform.popNode();
        transform.popNode();
        mCdtFactory.popRootContext(transform);
        return transform.getResults();
    }

    // helper classes
    private final static class RemoteClientInfo {
        private final String mId;
        private final Map<String, String> mAttributes = new HashMap<String, String>(4);
        private boolean mIsConnected;

        private RemoteClientInfo(String id) {
            mId = id;
        }

        public void addAttr(String name, String value) {
            mAttributes.put(name, value);
        }

        public String getId() {
            return mId;
        }

        public Map<String, String> getAttributes() {
            return mAttributes;
        }

        public boolean isConnected() {
            return mIsConnected;
        }

        public void setConnected(boolean isConnected) {
            mIsConnected = isConnected;
        }
    }

    /**
     * Non-static so that it can call the monitor's performCDT. The timestamp is fixed when the
     * notification is processed, not when the data is transformed, and the sample rate is 0.
     */
    private final class CDTTask implements RawDataWrapper {
        private final Collection<RemoteClientInfo> mData;
        private final long mTimestamp = System.currentTimeMillis();

        private CDTTask(Collection<RemoteClientInfo> data) {
            mData = data;
        }

        public DataHolder getTransformedData() {
            return performCDT(mData, 0, mTimestamp);
        }
    }
}
