/*
 * Gives services a JMX MBean base built on Spring callbacks. start and stop log state changes
 * around overridable startService and stopService hooks and track a numeric state. The service's
 * ObjectName comes from the Spring bean name or from JMX preRegister, and it drives the display
 * name. Notification calls are passed to an injected NitrogenBroadcaster, and timing metrics are
 * kept in a TimeMetricCollectionSupport created on first use. setBroadcaster must run before any
 * notification method is used, and metric reads return empty results until a collect call creates
 * the store.
 */
package com.raldaro.nitro.service;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.api.diagnostic.DiagnosticProvider;
import com.raldaro.nitro.service.diagnostic.DiagnosticListener;
import com.raldaro.nitro.service.diagnostic.DiagnosticUtil;
import com.raldaro.nitro.service.health.HealthCheckListener;
import com.raldaro.nitro.util.DefaultExceptionHandler;
import com.raldaro.nitro.util.ServerVersion;
import com.raldaro.nitro.util.TimeMetricCollectionSupport;

import java.io.PrintStream;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.ListenerNotFoundException;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationBroadcaster;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.springframework.beans.factory.BeanNameAware;

/**
 * A base class for services that provide standard behavior
 * such as lifecycle and health state.
 *
 */
public class AbstractNitrogenService
    implements AbstractNitrogenServiceMBean, DiagnosticProvider, DiagnosticListener, HealthCheckListener, MBeanRegistration, BeanNameAware, NotificationBroadcaster
{
    private static final LogCategory CAT = LogCategory.getInstance(AbstractNitrogenService.class);

    /**
     * State codes held in mState. start and stop move through STARTING then STARTED, and STOPPING
     * then STOPPED, passing the same codes to ServiceMBeanUtil.logStateChangeMessage; other values
     * arrive only through setState.
     */
    public static final int STOPPED   = 0;
    public static final int STOPPING  = 1;
    public static final int STARTING  = 2;
    public static final int STARTED   = 3;
    public static final int FAILED    = 4;
    public static final int DESTROYED = 5;
    public static final int CREATED   = 6;
    public static final int UNREGISTERED = 7;
    public static final int REGISTERED = 8;
    
    /**
     * Set only through setServer; preRegister receives the MBean server too but doesn't store it
     * here.
     */
    private javax.management.MBeanServer mServer;
    private int mState;
    private NitrogenBroadcaster mBroadcaster;
    /**
     * Written by setBeanName and by preRegister, whichever runs later; while it is null,
     * getDisplayName falls back to the canonical class name.
     */
    private ObjectName mServiceName;
    
    public AbstractNitrogenService()
    {
        super();
    }
    
    public javax.management.MBeanServer getServer()
    {
        return mServer;
    }
    
    public void setServer (javax.management.MBeanServer server)
    {
        mServer = server;
    }
    
    public String getServiceBuildId()
    {
        return ServerVersion.getPlatformBuild();
    }
    
    public String getServiceVersion()
    {
        return ServerVersion.getPlatformVersion();
    }
    
    // -------------------------------------------------------------------------
    // JMX lifecycle support
    // -------------------------------------------------------------------------
    
    public void start() throws Exception
    {
        // If startService throws, the exception propagates, mState stays STARTING and no STARTED
        // message is logged.
        String displayName = getDisplayName();
        
        ServiceMBeanUtil.logStateChangeMessage(STARTING, displayName);
        mState = STARTING;
        
        startService();
        
        mState = STARTED;
        ServiceMBeanUtil.logStateChangeMessage(STARTED, displayName);
    }
    
    public void stop() throws Exception
    {
        // Mirrors start: a throw from stopService leaves mState at STOPPING.
        String displayName = getDisplayName();
        
        ServiceMBeanUtil.logStateChangeMessage(STOPPING, displayName);
        mState = STOPPING;
        
        stopService();
        
        mState = STOPPED;
        ServiceMBeanUtil.logStateChangeMessage(STOPPED, displayName);
    }
    
    /**
     * Empty hooks for subclasses; start and stop already set state and log around them, so
     * overrides need not repeat that.
     */
    protected void startService() throws Exception  {}
    
    protected void stopService() throws Exception {}
    
    public String getDisplayName()
    {
        // Example: with no service name, a class a.b.Foo shows as a.b.Foo; once an ObjectName is
        // set, ServiceMBeanUtil derives the text from that name instead.
        String displayName = getClass().getCanonicalName();
        if (null != mServiceName)
        {
            displayName = ServiceMBeanUtil.getDisplayName(mServiceName);
        }
        return displayName;
    }
    
    public String getName()
    {
        // Unlike getDisplayName, this is always the simple class name, so it doesn't change when
        // an ObjectName is assigned.
        return getClass().getSimpleName();
    }
 
    /**
     * Both setters ignore their argument; the display name follows mServiceName only.
     */
    public void setDisplayName(String displayName)
    {
    }
    
    public void setObjectName(String objectName)
    {
    }
    
    // -------------------------------------------------------------------------
    // DiagnosticProvider support
    // -------------------------------------------------------------------------
    
    public final String diagnosticSnapshotAsString()
    {
        // Passes this provider to DiagnosticUtil; because this method is final, subclasses add
        // content by overriding diagnosticSnapshot.
        return DiagnosticUtil.diagnosticSnapshotAsString(this);
    }
    
    public void diagnosticSnapshot(PrintStream os) 
    {
    }
    
    // -------------------------------------------------------------------------
    // HealthCheckListener support
    // -------------------------------------------------------------------------
    
    @Override
	public int  getHealthState()
    {
    	// Always reports 0 here, whatever mState holds.
    	return 0;
    }
    
	public ObjectName getServiceName()
    {
    	return mServiceName;
    }
    
    @Override
	public void postDeregister()
    {
    }
    
    @Override
	public void postRegister(Boolean registrationDone)
    {
    }
    
    @Override
	public void preDeregister() throws Exception
    {
    }
    
    @Override
	public ObjectName preRegister(MBeanServer server, ObjectName name) throws Exception
    {
    	// Returning the given name unchanged keeps the MBean server registering under the
    	// requested ObjectName, and it replaces any name taken from the bean name.
    	mServiceName = name;
    	return name;
    }
    
    public NitrogenBroadcaster getBroadcaster()
    {
        return mBroadcaster;
    }
    
    public void setBroadcaster(NitrogenBroadcaster broadcaster)
    {
        mBroadcaster = broadcaster;
    }

    public void addNotificationListener(NotificationListener listener,
                                        NotificationFilter filter, 
                                        Object handback) 
        throws IllegalArgumentException
    {
        // The notification methods other than sendNotification call mBroadcaster directly, so
        // setBroadcaster must have run first.
        mBroadcaster.addNotificationListener(listener, filter, handback);
    }

    public MBeanNotificationInfo[] getNotificationInfo()
    {
        return mBroadcaster.getNotificationInfo();
    }

    public void removeNotificationListener(NotificationListener listener, 
                                           NotificationFilter filter,
                                           Object handback)
        throws ListenerNotFoundException
    {
        mBroadcaster.removeNotificationListener(listener, filter, handback);
    }
    
    public void removeNotificationListener(NotificationListener listener)
        throws ListenerNotFoundException 
    {
        mBroadcaster.removeNotificationListener(listener);
    }
    
    public void sendNotification(Notification notification)
    {
        // When no broadcaster was set, this throws with the service name, class and notification
        // text instead of dropping the notification.
        if (null == mBroadcaster)
        {
            throw new IllegalStateException("Not a broadcaster:" + getName() +
                                            " Class: " + getClass() +
                                            " Notification:" + notification.toString());
        }
        mBroadcaster.sendNotification(notification);
    }
    
    public int getState()
    {
        return mState;
    }
    
    public void setState(int state)
    {
        mState = state;
    }
    
    public void setBeanName(String name)
    {
        // Spring passes the bean name, which becomes the ObjectName only if it parses. On a parse
        // failure the error is logged and mServiceName is set to null, clearing any earlier name,
        // so getDisplayName falls back to the class name.
        ObjectName on = null;
        
        try
        {
            on = new ObjectName(name);
        }
        catch (Exception ex)
        {
            CAT.errorUnexpected("Invalid object name: " + name, ex);
        }
        mServiceName = on;
    }

    static {
        // Runs once when the class is initialized and replaces the JVM-wide default handler for
        // uncaught exceptions in any thread.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler());
    }
    /**
     * Created by the first startCollectMetric or stopCollectMetric call; null means nothing has
     * been collected since construction or since the last resetMetrics.
     */
    private TimeMetricCollectionSupport mTimeMetricCollectionSupport = null;

    private TimeMetricCollectionSupport getTimeMetricCollectionSupport() {
        if(mTimeMetricCollectionSupport == null){
            mTimeMetricCollectionSupport = new TimeMetricCollectionSupport();
        }
        return mTimeMetricCollectionSupport;
    }
    
    /**
     * reset metrics in this class
     */
    public void resetMetrics() {
        // Drops the whole store; the next collect call builds a fresh one, and reads return empty
        // or zero until then.
        mTimeMetricCollectionSupport = null;
    }
    
    public void startCollectMetric(String key) {
        getTimeMetricCollectionSupport().startCollectMetric(key);
    }
    
    public void stopCollectMetric(String key) {
        getTimeMetricCollectionSupport().stopCollectMetric(key);
    }
    
    public Map<String, AtomicLong> getCountMetrics() {
        // The read methods never create the store, so querying before any collection returns an
        // empty map, an empty set or 0 without allocating one.
        return (mTimeMetricCollectionSupport == null) ? 
                Collections.<String, AtomicLong>emptyMap() :
                mTimeMetricCollectionSupport.getCountMetrics();
    }

    public long getCountMetric(String key) {
        return (mTimeMetricCollectionSupport == null) ? 0 :
        mTimeMetricCollectionSupport.getCountMetric(key);
    }
    
    public long getTimeMetric(String key) {
        return (mTimeMetricCollectionSupport == null) ? 0 :
        mTimeMetricCollectionSupport.getTimeMetric(key);
    }

    public Set<String> getMetricKeys() {
        return (mTimeMetricCollectionSupport == null) ?
                Collections.<String>emptySet() :
                mTimeMetricCollectionSupport.getMetricKeys();
    }
    
    public Map<String, AtomicLong> getTimeMetrics() {
        return (mTimeMetricCollectionSupport == null) ? 
                Collections.<String, AtomicLong>emptyMap() :
                mTimeMetricCollectionSupport.getTimeMetrics();
    }
    
}
