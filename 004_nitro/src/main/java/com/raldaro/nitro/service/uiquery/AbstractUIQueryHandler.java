/*
 * Base for UI query handlers that run as services. On start, a handler resolves the topology
 * service through the UI query service, registers itself as a query handler and starts a periodic
 * timer whose ticks call performEviction; stop undoes this in reverse order. Subclasses get
 * helpers for query contexts, data objects and type lookup, all routed through these references.
 */
package com.raldaro.nitro.service.uiquery;

import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.NitrogenService;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.util.MBeanRef;
import com.raldaro.nitro.service.util.TimerServiceHelper;

import java.util.Set;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

public abstract class AbstractUIQueryHandler extends NitrogenService implements AbstractUIQueryHandlerMBean {
    /**
     * These are references by object name that ref() resolves, so the UI query service name must
     * be set before start.
     */
    protected MBeanRef<UIQueryService> mUIQueryService = new MBeanRef<UIQueryService>();
    protected MBeanRef<TopologyServiceMBean> mTopologyService = new MBeanRef<TopologyServiceMBean>();
    protected Set<String> mRootPaths;
    protected TimerServiceHelper mTimer = new TimerServiceHelper();

    public AbstractUIQueryHandler() {
        // Every timer notification leads to performEviction, whatever the notification's content.
        mTimer.setHandler(new NotificationListener() {
            @Override
            public void handleNotification(Notification notification, Object handback) {
                performEviction();
            }
        } );
    }

    @Override
    public ObjectName getUIQueryService() {
        return mUIQueryService.getObjectName();
    }

    @Override
    public void setUIQueryService(ObjectName name) {
        mUIQueryService.setObjectName(name);
    }

    @Override
    public ObjectName getTimerService() { return mTimer.getTimerService(); }

    @Override
    public void setTimerService(ObjectName timerService) { mTimer.setTimerService(timerService); }

    @Override
    public long getEvictionPeriod() {
        return mTimer.getTimerPeriod();
    }

    @Override
    public void setEvictionPeriod(long timeout) {
        mTimer.setTimerPeriod(timeout);
    }

    @Override
    protected void startService() throws Exception {
        // The topology reference is filled in only here, so getType works only after start.
        mTopologyService.setObjectName(mUIQueryService.ref().getTopologyService().getServiceName());
        mUIQueryService.ref().registerQueryHandler(this);
        // The timer starts after registration and stops before deregistration, so its ticks fall
        // within the registered period.
        mTimer.start();
        super.startService();
    }

    @Override
    protected void stopService() throws Exception {
        mTimer.stop();
        mUIQueryService.ref().deregisterQueryHandler(this);
        super.stopService();
    }

    /**
     * Does nothing by default; subclasses override it to act on each timer tick.
     */
    protected void performEviction() {
    }

    protected UIQueryService.QueryContext createQueryContext() {
        return mUIQueryService.ref().createQueryContext(null, null, 0, "", null, "foglight-5", "foglight-5");
    }

    protected DataObject getDataObject(UIQueryService.QueryContext ctx, TopologyType type) {
        return mUIQueryService.ref().getDataObject(ctx, type);
    }

    protected TopologyType getType(String typeName) {
        return mTopologyService.ref().getType(typeName);
    }

}
