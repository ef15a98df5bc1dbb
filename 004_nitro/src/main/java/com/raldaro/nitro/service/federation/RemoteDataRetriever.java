/*
 * Wraps a remote data proxy so that each call is delegated and any failure comes back as null or
 * false instead of an exception. Each catch logs the failure and hands it to the owning
 * RemoteServer. That server reports connection failures to its connection manager and logs other
 * RemoteExceptions. Other exceptions it counts, and it requests a reset once the configured limit
 * is reached. Presence checks use the remote presence method only when the remote version
 * advertises it, and otherwise fetch the latest value as a probe.
 */
package com.raldaro.nitro.service.federation;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.canonical.ObservedValue;

import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.List;

public class RemoteDataRetriever implements RemoteDataAccessor
{
    private static final LogCategory CAT = LogCategory.getInstance(RemoteDataRetriever.class);
    
    private final RemoteDataAccessor mDataAccessorProxy;
    private final RemoteServer mRemoteServer;
    private final boolean mSupportsHasDataMethod;
    
    /** Constructor. */
    public RemoteDataRetriever(RemoteDataAccessor dataAccessorProxy, RemoteServer remoteServer)
    {
        mRemoteServer = remoteServer;
        mDataAccessorProxy = dataAccessorProxy;
        // The feature flag is read once, so a later change in the remote version is not seen by
        // this retriever. RemoteServer assigns its version before constructing this object, which
        // is why getVersion() already has a value here.
        mSupportsHasDataMethod = remoteServer.getVersion().isFeatureSupported("federation.feature.data.presence.check");
    }
    
    /** {@inheritDoc} */
    public boolean hasValues(String topologyObjectUniqueId, String observation) throws RemoteException
    {
        try
        {
            if (mSupportsHasDataMethod)
            {
                return mDataAccessorProxy.hasValues(topologyObjectUniqueId, observation);
            }
            
            // the remote server lacks the presence check, so probe for the latest value instead
            try
            {
                // A non-null latest value counts as proof that data exists, and a null answer
                // reports false.
                return mDataAccessorProxy.retrieveLatestValue(topologyObjectUniqueId, observation) != null;
            }
            catch (IllegalArgumentException ex)
            {
                // an id rejected by the remote side is treated as having no data
                CAT.ignoreException("IllegalArgumentException received during data presence check, assuming no data is available for " +
                    mRemoteServer.getJndiURL() + ": " + topologyObjectUniqueId + "." + observation + ": " + ex, ex);
            }
            
            // Reached only when the probe threw IllegalArgumentException. That case is caught
            // above, so it is not passed to handleRMIException and does not add to the server's
            // runtime-exception count.
            return false;
        }
        catch (Exception ex)
        {
            // Every other failure ends here, including RemoteException, so this method answers
            // false rather than throwing the RemoteException its signature declares.
            CAT.ignoreException("RMI call failed; notifying handler: " + ex, ex);
            mRemoteServer.handleRMIException(ex);
            return false;
        }
    }
    
    /** {@inheritDoc} */
    public ObservedValue retrieveLatestValue(String topologyObjectUniqueId, String observation)
    {
        try
        {
            return mDataAccessorProxy.retrieveLatestValue(topologyObjectUniqueId, observation);
        }
        catch (Exception ex)
        {
            CAT.ignoreException("RMI call failed; notifying handler: " + ex, ex);
            mRemoteServer.handleRMIException(ex);
            return null;
        }
    }

    /** {@inheritDoc} */
    public List<ObservedValue> retrieve(String topologyObjectUniqueId, String observation,
            Timestamp startTime, Timestamp endTime)
    {
        try
        {
            return mDataAccessorProxy.retrieve(topologyObjectUniqueId, observation, startTime, endTime);
        }
        catch (Exception ex)
        {
            CAT.ignoreException("RMI call failed; notifying handler: " + ex, ex);
            mRemoteServer.handleRMIException(ex);
            // On failure the result is null, not an empty list, and it cannot be told apart from a
            // null returned by the remote side.
            return null;
        }
    }
    
    /** {@inheritDoc} */
    public ObservedValue retrieveAggregate(String topologyObjectUniqueId, String observation,
            Timestamp startTime, Timestamp endTime)
    {
        try
        {
            return mDataAccessorProxy.retrieveAggregate(topologyObjectUniqueId, observation, startTime, endTime);
        }
        catch (Exception ex)
        {
            CAT.ignoreException("RMI call failed; notifying handler: " + ex, ex);
            mRemoteServer.handleRMIException(ex);
            return null;
        }
    }
    
    /** {@inheritDoc} */
    public List<ObservedValue> retrieveLastNValues(String topologyObjectUniqueId,
            String observation, int numValues, Timestamp effectiveDate)
    {
        try
        {
            return mDataAccessorProxy.retrieveLastNValues(topologyObjectUniqueId, observation, numValues, effectiveDate);
        }
        catch (Exception ex)
        {
            CAT.ignoreException("RMI call failed; notifying handler: " + ex, ex);
            mRemoteServer.handleRMIException(ex);
            return null;
        }
    }
    
    /**
     * These two overloads follow the same pattern: delegate, report any failure to the server, and
     * return a null timestamp.
     */
    public Timestamp retrieveEarliestTime(String topologyObjectUniqueId, String observation)
    {
        try
        {
            return mDataAccessorProxy.retrieveEarliestTime(topologyObjectUniqueId, observation);
        }
        catch (Exception ex)
        {
            CAT.ignoreException("RMI call failed; notifying handler: " + ex, ex);
            mRemoteServer.handleRMIException(ex);
            return null;
        }
    }
    
    public Timestamp retrieveEarliestTime(String topologyObjectUniqueId)
    {
        try
        {
            return mDataAccessorProxy.retrieveEarliestTime(topologyObjectUniqueId);
        }
        catch (Exception ex)
        {
            CAT.ignoreException("RMI call failed; notifying handler: " + ex, ex);
            mRemoteServer.handleRMIException(ex);
            return null;
        }
    }
}
