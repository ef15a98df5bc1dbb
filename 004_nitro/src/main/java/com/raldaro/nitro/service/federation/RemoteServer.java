package com.raldaro.nitro.service.federation;

import com.raldaro.common.log.LogCategory;

import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.management.MBeanServerConnection;

/**
 * A container / accessor for remote federation servers to which this server has connected.
 * 
 */
public final class RemoteServer
{
    private static final LogCategory CAT = LogCategory.getInstance(RemoteServer.class);
    
    /** The maximum number of runtime exceptions that can occur before a reconnect is triggered. */
    private static final int MAX_RUNTIME_EXCEPTIONS_BEFORE_RECONNECT = Integer.getInteger(
        "foglight.federation.max.rt.exceptions.before.connection.reset", 5);
    
    /**
     * Receives connection failure reports from handleRMIException and from the retrievers this
     * server owns.
     */
    private final FederationConnectionManager mConnectionManager;
    
    /** Base URL to the remote Foglight server. E.g. jnp://remotehost:1099 */
    private final String mJndiURL;

    /** Remote data access facade. */
    private final RemoteDataRetriever mRemoteDataRetriever;
    
    /** Remote topology access facade. */
    private final RemoteTopologyRetriever mRemoteTopologyAccessor;
    
    /** Remote alarm service access facade. */
    private final RemoteAlarmRetriever mRemoteAlarmRetriever;
    
    private final MBeanServerConnection mRemoteMBeanServer;
    
    /** Remote service version. */
    private final FederationVersion mVersion;
    
    private final ServerInfo mServerInfo;

    private final RemoteServiceAccessor mRemoteServiceAccessor;
    
    /** The current number of runtime exceptions received. */
    private final AtomicInteger mRuntimeExceptionCount = new AtomicInteger();
    
    /**
     * The retrievers are built here with a reference to this object, so each of them reports its
     * failures back through handleRMIException.
     */
    public RemoteServer(
            FederationConnectionManager connectionManager,
            String jndiURL, 
            RemoteDataAccessor remoteDataAccessor, 
            TopologyDecompositionServiceMBean topologyDecompositionService, 
            RemoteAlarmAccessor remoteAlarmService, 
            MBeanServerConnection remoteMBeanServer, 
            FederationVersion version,
            ServerInfo serverInfo,
            RemoteServiceAccessor remoteServiceAccessor)
    {
        mConnectionManager = connectionManager;
        mJndiURL = jndiURL;
        mVersion = version;
        mServerInfo = serverInfo;
        mRemoteServiceAccessor = remoteServiceAccessor;
        
        // Leaks this before construction finishes; RemoteDataRetriever reads getVersion, so
        // mVersion must be assigned before this line.
        mRemoteDataRetriever = new RemoteDataRetriever(remoteDataAccessor, this);
        mRemoteTopologyAccessor = new RemoteTopologyRetriever(topologyDecompositionService, this);
        mRemoteAlarmRetriever = new RemoteAlarmRetriever(remoteAlarmService, this);
        mRemoteMBeanServer = remoteMBeanServer;
    }
    
    /**
     * Returns the base URL to the remote Foglight server. E.g. jnp://remotehost:1099
     * 
     * @return base url
     */
    public String getJndiURL()
    {
        return mJndiURL;
    }

    /**
     * Returns the remote data accessor.
     * 
     * @return remote data accessor
     */
    public RemoteDataRetriever getRemoteDataRetriever()
    {
        return mRemoteDataRetriever;
    }
    
    /**
     * Returns the remote topology accessor.
     * 
     * @return remote topology accessor
     */
    public RemoteTopologyRetriever getRemoteTopologyAccessor()
    {
        return mRemoteTopologyAccessor;
    }

    /**
     * Returns the remote alarm service accessor.
     * 
     * @return remote alarm service accessor
     */
    public RemoteAlarmRetriever getRemoteAlarmService()
    {
        return mRemoteAlarmRetriever;
    }
    
    /**
     * Returns the remote MBean server.
     * 
     * @return remote mbean server
     */
    public MBeanServerConnection getRemoteMBeanServer()
    {
        return mRemoteMBeanServer;
    }

    /**
     * Returns the remote server's Federation version.
     * 
     * @return federation version
     */
    public FederationVersion getVersion()
    {
        return mVersion;
    }
    
    public ServerInfo getServerInfo()
    {
        return mServerInfo;
    }
    
    public RemoteServiceAccessor getRemoteServiceAccessor()
    {
        return mRemoteServiceAccessor;
    }
    
    /**
     * Called when an RMI exception is caught so that the manager can handle it as necessary.
     * Connection failures are reported to the connection manager; other remote exceptions are
     * logged, and repeated runtime exceptions trigger a connection reset.
     * 
     * @param ex exception thrown
     */
    void handleRMIException(Exception ex)
    {
        // Connection level failures (ConnectException, NoSuchObjectException, ConnectIOException)
        // go straight to the connection manager; these checks must stay ahead of the general
        // RemoteException branch because all three are subclasses of it.
        if (ex instanceof ConnectException)
        {
            mConnectionManager.handleConnectionFailure(this);
        }
        else if (ex instanceof NoSuchObjectException)
        {
            mConnectionManager.handleConnectionFailure(this);
        }
        else if (ex instanceof ConnectIOException)
        {
            mConnectionManager.handleConnectionFailure(this);
        }
        else if (ex instanceof RemoteException)
        {
            // Other remote exceptions are only logged and never count toward a reconnect.
            CAT.log("remoteCallFailed", mJndiURL, ex);
        }
        else
        {
            // The counter is never reset, so once it reaches the limit every later runtime failure
            // triggers another reconnect; with the default limit of 5, the fifth runtime failure
            // and each after it do so.
            int count = mRuntimeExceptionCount.incrementAndGet();
            if (count >= MAX_RUNTIME_EXCEPTIONS_BEFORE_RECONNECT)
            {
                CAT.log("connResetDueToRuntimeExc", new Object[] {mJndiURL, count}, ex);
                mConnectionManager.handleConnectionFailure(this);
            }
            else
            {
                CAT.log("remoteCallFailedRuntimeExc", mJndiURL, ex);
            }
        }
    }
}
