package com.raldaro.nitro.service;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.SysInfo;
import com.raldaro.nitro.service.diagnostic.DiagnosticListener;
import com.raldaro.nitro.service.diagnostic.DiagnosticUtil;
import com.raldaro.nitro.service.health.HealthCheckListener;
import com.raldaro.nitro.util.DefaultExceptionHandler;
import com.raldaro.nitro.util.ServerVersion;

import java.io.PrintStream;

import javax.management.ListenerNotFoundException;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.springframework.beans.factory.BeanNameAware;

/**
 * Base class for Nitrogen services, contains base support of service broadcasting.
 */
public class AbstractNitrogenService implements AbstractNitrogenServiceMBean, DiagnosticListener, HealthCheckListener,
        MBeanRegistration, BeanNameAware {

    /**
     * Shared by the static block below, which logs version details once when the class loads,
     * before any instance exists.
     */
    private static final LogCategory CAT = LogCategory.getInstance(AbstractNitrogenService.class);

    /** The services is stopped. */
    public static final int STOPPED = 0;

    /** The services is stopping. */
    public static final int STOPPING = 1;

    /** The service is starting. */
    public static final int STARTING = 2;

    /** The service is started. */
    public static final int STARTED = 3;

    /** The service has fail state. */
    public static final int FAILED = 4;

    /** The service has destroyed state. */
    public static final int DESTROYED = 5;

    /** The service has created state. */
    public static final int CREATED = 6;

    /** The service UNREGISTERED state, service is unregistered in mbean server. */
    public static final int UNREGISTERED = 7;

    /** The service REGISTERED state, service is registered in mbean server. */
    public static final int REGISTERED = 8;

    static {
        // log product and system version information at class load
        CAT.log("versionInfo", new String[] { ServerVersion.getProductName(), ServerVersion.getProductVersion(),
                ServerVersion.getBuild(), SysInfo.getCanonicalSysInfo() });

        // This replaces the handler for every thread in the JVM, not just threads of this service.
        // Each later class that does the same overwrites it, so the last class to load decides
        // which handler is used.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler());
    }

    /**
     * Set only through setServer. preRegister receives a server but does not store it here.
     */
    private MBeanServer mServer;

    /** The state of this component. */
    private int mState;

    /**
     * Every notification method below delegates to this field without a null check. setBroadcaster
     * must be called before listeners are added or notifications are sent, or those calls throw
     * NullPointerException.
     */
    private NitrogenBroadcaster mBroadcaster;

    /**
     * Written by both preRegister and setBeanName. Whichever runs last wins, and setBeanName
     * stores null when the bean name is not a valid ObjectName.
     */
    private ObjectName mServiceName;

    @Override
    public MBeanServer getServer() {
        return mServer;
    }

    @Override
    public void setServer(MBeanServer server) {
        mServer = server;
    }

    @Override
    public String getServiceBuildId() {
        return ServerVersion.getBuild();
    }

    @Override
    public String getServiceVersion() {
        return ServerVersion.getProductVersion();
    }

    /**
     * {@inheritDoc}
     */
    public void start() throws Exception {
        String displayName = getDisplayName();
        ServiceMBeanUtil.logStateChangeMessage(STARTING, displayName);
        // If startService throws, the state stays STARTING and the STARTED message is never
        // logged. Callers see the exception, not a FAILED state.
        mState = STARTING;
        startService();
        mState = STARTED;
        ServiceMBeanUtil.logStateChangeMessage(STARTED, displayName);
    }

    /**
     * {@inheritDoc}
     */
    public void stop() throws Exception {
        String displayName = getDisplayName();
        ServiceMBeanUtil.logStateChangeMessage(STOPPING, displayName);
        // If stopService throws, the state stays STOPPING.
        mState = STOPPING;
        stopService();
        mState = STOPPED;
        ServiceMBeanUtil.logStateChangeMessage(STOPPED, displayName);
    }

    /** Perform actual start process. */
    protected void startService() throws Exception {
        // this place is for someone to actually do what needs to be done to start
    }

    /** Perform actual stop process. */
    protected void stopService() throws Exception {
        // this place is for someone to actually do what needs to be done to stop
    }

    public String getDisplayName() {
        // Falls back to the class name until an ObjectName is known, so log messages written
        // before registration still name the service.
        String displayName = getClass().getCanonicalName();
        if (null != mServiceName) {
            displayName = ServiceMBeanUtil.getDisplayName(mServiceName);
        }
        return displayName;
    }

    public String getName() {
        String theName = this.getClass().getSimpleName();
        return theName;
    }

    @Override
    public void setDisplayName(String displayName) {
        // ignored
    }

    @Override
    public void setObjectName(String objectName) {
        // ignored
    }

    @Override
    public final String diagnosticSnapshotAsString() {
        return DiagnosticUtil.diagnosticSnapshotAsString(this);
    }

    @Override
    public void diagnosticSnapshot(PrintStream os) {
        // noop by default
    }

    @Override
    public int getHealthState() {
        // all is well in the world of the AbstractNitrogenService
      return 0;
    }

    public ObjectName getServiceName() {
        return mServiceName;
    }

    public void postDeregister() {
    }

    public void postRegister(Boolean registrationDone) {
    }

    public void preDeregister() throws Exception {
    }

    public ObjectName preRegister(MBeanServer server, ObjectName name) throws Exception {
        mServiceName = name;
        return name;
    }

    public NitrogenBroadcaster getBroadcaster() {
        return mBroadcaster;
    }

    public void setBroadcaster(NitrogenBroadcaster broadcaster) {
        mBroadcaster = broadcaster;
    }

    @Override
    public void addNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback)
            throws IllegalArgumentException {
        mBroadcaster.addNotificationListener(listener, filter, handback);
    }

    @Override
    public MBeanNotificationInfo[] getNotificationInfo() {
        return mBroadcaster.getNotificationInfo();
    }

    @Override
    public void removeNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback)
            throws ListenerNotFoundException {
        mBroadcaster.removeNotificationListener(listener, filter, handback);
    }

    @Override
    public void removeNotificationListener(NotificationListener listener) throws ListenerNotFoundException {
        mBroadcaster.removeNotificationListener(listener);
    }

    @Override
    public void sendNotification(Notification notification) {
        mBroadcaster.sendNotification(notification);
    }

    /**
     * Get the service state.
     * 
     * @return State.
     */
    public int getState() {
        return mState;
    }

    /**
     * Set the service state.
     * 
     * @param state
     *            The state to set.
     */
    public void setState(int state) {
        mState = state;
    }

    /**
     * {@inheritDoc}
     */
    public void setBeanName(String name) {
        // An unparsable name is logged and then stored as null rather than rethrown. That resets
        // any name already set by preRegister, so getDisplayName falls back to the class name.
        ObjectName on = null;
        try {
            on = new ObjectName(name);
        } catch (Exception ex) {
            CAT.errorUnexpected("Invalid object name: " + name, ex);
        }
        mServiceName = on;
    }
}
