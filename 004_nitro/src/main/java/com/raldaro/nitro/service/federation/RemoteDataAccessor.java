/*
 * The observation data queries a remote server answers for a topology object, identified by uid
 * and observation name. Lists are time ranges or last-N samples, and ObservedValue results may be
 * single or aggregated.
 */
package com.raldaro.nitro.service.federation;

import com.raldaro.nitro.model.canonical.ObservedValue;

import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.List;

public interface RemoteDataAccessor
{
	public boolean hasValues(String uid, String observation) throws RemoteException;

	public ObservedValue retrieveLatestValue(String uid, String observation) throws RemoteException;

	public List<ObservedValue> retrieve(String uid, String observation, Timestamp start, Timestamp end) throws RemoteException;

	public ObservedValue retrieveAggregate(String uid, String observation, Timestamp start, Timestamp end) throws RemoteException;

	public List<ObservedValue> retrieveLastNValues(String uid, String observation, int num, Timestamp effectiveDate) throws RemoteException;

	public Timestamp retrieveEarliestTime(String uid, String observation) throws RemoteException;

	/**
	 * Without an observation name, this asks for the earliest time recorded for the object as a
	 * whole.
	 */
	public Timestamp retrieveEarliestTime(String uid) throws RemoteException;

}
