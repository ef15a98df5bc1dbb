/*
 * Serves observation data for topology objects to remote callers. Each method looks up the object
 * by uid in the TopologyService and forwards the request to the injected DataAccessor. Every
 * method first calls accessCheck, so the whole service refuses requests when the federation system
 * property is true. An unknown uid is logged and answered with false or null instead of an
 * exception, and list results are made Serializable before they are returned. Both setters must be
 * called before the first request.
 */
package com.raldaro.nitro.service.federation;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.data.DataAccessor;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException;
import com.raldaro.nitro.service.topology.TopologyService;
import com.raldaro.nitro.util.ServerVersion;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class RemoteDataAccessService extends AbstractNitrogenService implements RemoteDataAccessServiceMBean
{

	private static final LogCategory CAT = LogCategory.getInstance(RemoteDataAccessService.class);

	/**
	 * Read once when the class loads; a later change to the system property has no effect.
	 */
	private static final boolean sIsFederation = Boolean.getBoolean("foglight.federation");
	/**
	 * Chosen once by the product version prefix and used only by retrieveEarliestTime(String).
	 */
	private static final boolean sOldServerBuild = ServerVersion.getProductVersion().startsWith("5.1.");

	// injected
	private TopologyService mTopologyService;
	private DataAccessor mLocalDataAccessor;

	private static void accessCheck()
	{
		// Throws rather than returning empty data, so remote callers can tell that access was
		// refused from "no data".
		if (sIsFederation)
		{
			throw new IllegalStateException("Remote access to data is not allowed in federation mode.");
		}
	}

	@Override
	public boolean hasValues(String uid, String observation) throws RemoteException
	{
		accessCheck();

		try
		{
			TopologyObject obj = mTopologyService.getObject(uid);
			TopologyType objType = obj.getTopologyType();

			try
			{
				// Used only to check that the observation exists on the type; a missing property
				// throws IllegalArgumentException.
				objType.getProperty(observation);
				return mLocalDataAccessor.retrieveLatestValue(obj, observation) != null;
			}
			catch (IllegalArgumentException ex)
			{
				// This catch also covers an IllegalArgumentException from retrieveLatestValue.
				// Either way the answer is false instead of an error.
				CAT.ignoreException("Property " + observation + " is not defined on type " + objType.getName() + " assuming there's no data for that observation: " + ex, ex);
			}
			return false;
		}
		catch (TopologyObjectNotFoundException ex)
		{
			CAT.ignoreException("Ignoring request for data that does not exist in this server.", ex);
			return false;
		}
	}

	@Override
	public ObservedValue retrieveLatestValue(String uid, String observation)
	{
		accessCheck();

		try
		{
			TopologyObject obj = mTopologyService.getObject(uid);
			// The data accessor's result is returned as is, and may itself be null.
			return mLocalDataAccessor.retrieveLatestValue(obj, observation);
		}
		catch (TopologyObjectNotFoundException ex)
		{
			CAT.ignoreException("Ignoring request for data that does not exist in this server.", ex);
		}
		return null;
	}

	@Override
	public List<ObservedValue> retrieve(String uid, String observation, Timestamp start, Timestamp end)
	{
		accessCheck();

		try
		{
			TopologyObject obj = mTopologyService.getObject(uid);
			List<ObservedValue> res = mLocalDataAccessor.retrieve(obj, observation, start, end);
			// Ensures the list can be sent back over RMI.
			return serializable(res);
		}
		catch (TopologyObjectNotFoundException ex)
		{
			CAT.ignoreException("Ignoring request for data that does not exist in this server.", ex);
		}
		return null;
	}

	@Override
	public ObservedValue retrieveAggregate(String uid, String observation, Timestamp start, Timestamp end)
	{
		accessCheck();

		try
		{
			TopologyObject obj = mTopologyService.getObject(uid);
			// The aggregate over the time range comes straight from the local data accessor.
			return mLocalDataAccessor.retrieveAggregate(obj, observation, start, end);
		}
		catch (TopologyObjectNotFoundException ex)
		{
			CAT.ignoreException("Ignoring request for data that does not exist in this server.", ex);
		}
		return null;
	}

	@Override
	public List<ObservedValue> retrieveLastNValues(String uid, String observation, int num, Timestamp effectiveDate)
	{
		accessCheck();

		try
		{
			TopologyObject obj = mTopologyService.getObject(uid);
			// Fetches up to num of the latest values as of effectiveDate from the local accessor
			// and makes the list Serializable.
			List<ObservedValue> res = mLocalDataAccessor.retrieveLastNValues(obj, observation, num, effectiveDate);
			return serializable(res);
		}
		catch (TopologyObjectNotFoundException ex)
		{
			CAT.ignoreException("Ignoring request for data that does not exist in this server.", ex);
		}

		return null;
	}

	@Override
	public Timestamp retrieveEarliestTime(String uid, String observation)
	{
		accessCheck();

		try
		{
			TopologyObject obj = mTopologyService.getObject(uid);
			return mLocalDataAccessor.retrieveEarliestTime(obj, observation);
		}
		catch (TopologyObjectNotFoundException ex)
		{
			CAT.ignoreException("Ignoring request for data that does not exist in this server.", ex);
		}

		return null;
	}

	@Override
	public Timestamp retrieveEarliestTime(String uid) throws RemoteException
	{
		accessCheck();

		try
		{
			// Newer builds ask the data accessor for the object's earliest data. Older builds use
			// the topology service's effective start date for the uid instead.
			if (!sOldServerBuild)
			{
				TopologyObject obj = mTopologyService.getObject(uid);
				return mLocalDataAccessor.retrieveEarliestTime(obj);
			}
			else
			{
				return mTopologyService.getObjectEffectiveStartDate(uid, 1);
			}
		}
		catch (IllegalArgumentException ex)
		{
			CAT.ignoreException("Ignoring request for data that does not exist in this server: " + ex, ex);
			return null;
		}
		catch (TopologyObjectNotFoundException ex)
		{
			CAT.ignoreException("Ignoring request for data that does not exist in this server.", ex);
			return null;
		}
	}

	private static List<ObservedValue> serializable(List<ObservedValue> list)
	{
		// A list that is already Serializable is returned as the same instance. Any other list is
		// copied into an ArrayList. A null list is not handled and would fail in the copy.
		if (list instanceof Serializable)
		{
			return list;
		}
		return new ArrayList<ObservedValue>(list);
	}

	public void setTopologyService(TopologyService svc)
	{
		this.mTopologyService = svc;
	}

	public void setDataService(DataAccessor svc)
	{
		this.mLocalDataAccessor = svc;
	}

}
