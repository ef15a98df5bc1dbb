/*
 * Wraps a remote topology proxy so that transport and runtime failures are logged and passed to
 * the owning RemoteServer for its reconnect handling. Each such failure is replaced by a fallback:
 * an empty collection, a new TopologySection, or null for derived properties.
 * QueryVerificationException is the only failure let through, from the two query-string methods,
 * so callers can tell a rejected query from an unreachable server.
 */
package com.raldaro.nitro.service.federation;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;

import java.util.Collection;
import java.util.Collections;

public class RemoteTopologyRetriever implements RemoteTopologyAccessor
{
    private static final LogCategory CAT = LogCategory.getInstance(RemoteTopologyRetriever.class);
    
    private final RemoteTopologyAccessor mAccessorProxy;
    private final RemoteServer mRemoteServer;
    
    /** Constructor. */
    public RemoteTopologyRetriever(RemoteTopologyAccessor accessorProxy, RemoteServer remoteServer)
    {
        mRemoteServer = remoteServer;
        mAccessorProxy = accessorProxy;
    }
    
    /** {@inheritDoc} */
    public Collection<String> getTopologyObjectIDsByQuery(String topologyQuery) throws QueryVerificationException
    {
        try
        {
            // A QueryVerificationException is passed on to callers, as the signature declares.
            return mAccessorProxy.getTopologyObjectIDsByQuery(topologyQuery);
        }
        catch (QueryVerificationException ex)
        {
            // A rejected query is rethrown before the general catch so it never reaches
            // handleRMIException, where as a non-remote exception it would count toward a
            // connection reset. This catch must come before the Exception catch, or Java rejects
            // it as unreachable.
            throw ex;
        }
        catch (Exception ex)
        {
            CAT.ignoreException("RMI call failed; notifying handler: " + ex, ex);
            mRemoteServer.handleRMIException(ex);
            // Collections.emptyList() is immutable, so a caller that adds to this fallback gets
            // UnsupportedOperationException.
            return Collections.emptyList();
        }
    }

    /** {@inheritDoc} */
    public TopologySection getTopologySectionById(String objectUniqueId)
    {
        try
        {
            return mAccessorProxy.getTopologySectionById(objectUniqueId);
        }
        catch (Exception ex)
        {
            CAT.ignoreException("RMI call failed; notifying handler: " + ex, ex);
            mRemoteServer.handleRMIException(ex);
            // A new TopologySection from the no-argument constructor is built for each failure
            // rather than shared between calls.
            return new TopologySection();
        }
    }

    /** {@inheritDoc} */
    public TopologySection getTopologySectionByIds(Collection<String> objectUniqueIds)
    {
        try
        {
            return mAccessorProxy.getTopologySectionByIds(objectUniqueIds);
        }
        catch (Exception ex)
        {
            CAT.ignoreException("RMI call failed; notifying handler: " + ex, ex);
            mRemoteServer.handleRMIException(ex);
            return new TopologySection();
        }
    }

    /** {@inheritDoc} */
    public TopologySection getTopologySectionByQuery(String topologyQuery) throws QueryVerificationException
    {
        try
        {
            return mAccessorProxy.getTopologySectionByQuery(topologyQuery);
        }
        catch (QueryVerificationException ex)
        {
            // Same pass-through as for the id query above.
            throw ex;
        }
        catch (Exception ex)
        {
            CAT.ignoreException("RMI call failed; notifying handler: " + ex, ex);
            mRemoteServer.handleRMIException(ex);
            return new TopologySection();
        }
    }

    /** {@inheritDoc} */
    public TopologySection getTopologySectionByTime(Collection<String> objectUniqueIds, long startTimestamp)
    {
        try
        {
            return mAccessorProxy.getTopologySectionByTime(objectUniqueIds, startTimestamp);
        }
        catch (Exception ex)
        {
            CAT.ignoreException("RMI call failed; notifying handler: " + ex, ex);
            mRemoteServer.handleRMIException(ex);
            return new TopologySection();
        }
    }
    
    /** {@inheritDoc} */
    public Object evaluateDerivedProperty(String objectUniqueId, String propertyName, long startTime, long endTime,
            long granularity, int maxPoints)
    {
        try
        {
            // Arguments pass straight through by position, so granularity and maxPoints fill the
            // interface's sampling period and value limit.
            return mAccessorProxy.evaluateDerivedProperty(objectUniqueId, propertyName, startTime, endTime, granularity, maxPoints);
        }
        catch (Exception ex)
        {
            CAT.ignoreException("RMI call failed; notifying handler: " + ex, ex);
            mRemoteServer.handleRMIException(ex);
            // Null is the failure result and cannot be told apart from a null value returned
            // remotely.
            return null;
        }
    }
}
