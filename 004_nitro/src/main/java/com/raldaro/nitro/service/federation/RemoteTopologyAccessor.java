/*
 * Remote topology lookups: object ids or topology sections by query, by id, by id set or at a
 * point in time, plus evaluation of a derived property over a time range. The query-string methods
 * may also throw QueryVerificationException.
 */
package com.raldaro.nitro.service.federation;

import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;

import java.rmi.RemoteException;
import java.util.Collection;

public interface RemoteTopologyAccessor
{
    public Collection<String> getTopologyObjectIDsByQuery(String query) throws QueryVerificationException, RemoteException;

    public TopologySection getTopologySectionById(String objectUniqueId) throws RemoteException;

    public TopologySection getTopologySectionByIds(Collection<String> objectUniqueIds) throws RemoteException;

    public TopologySection getTopologySectionByQuery(String query) throws QueryVerificationException, RemoteException;

    public TopologySection getTopologySectionByTime(Collection<String> objectUniqueIds, long timestamp) throws RemoteException;
    
    public Object evaluateDerivedProperty(String objectUniqueId, String name, long startTime, long endTime, long samplingPeriod,
            int maxValues) throws RemoteException;

}
