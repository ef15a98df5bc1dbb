/*
 * Serves observation lifecycles from the persistence config service, wrapping each core one in
 * PackagedObservationLifecycleImpl so callers can tell packaged lifecycles apart by type. Core ids
 * are collected once when the single instance is built, and each later lookup is checked against
 * that set by id.
 */
package com.raldaro.nitro.wcf.type.retention;

import com.raldaro.nitro.service.sl.interfaces.persistence.config.IPersistenceConfigService;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.ObservationLifecycle;
import com.raldaro.nitro.util.CollectionFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ObservationLifecycleService
{
	private IPersistenceConfigService persistenceConfigService;
	private static ObservationLifecycleService onlyInstance;
	/**
	 * Static set of core lifecycle ids, filled once by the constructor and never refreshed.
	 */
	private static Collection coreIds;
	
	private ObservationLifecycleService(IPersistenceConfigService configService)
	{
		persistenceConfigService = configService;
		coreIds = CollectionFactory.getSet();
		for (ObservationLifecycle lcycle : persistenceConfigService.getCoreObservationLifecycles())
		{
			coreIds.add(lcycle.getId());
		}
	}
	
	/**
	 * configService is used only on the first call; later calls ignore the argument and return the
	 * existing service.
	 */
	public static ObservationLifecycleService getInstance(IPersistenceConfigService configService)
	{
		if (onlyInstance == null)
		{
			onlyInstance = new ObservationLifecycleService(configService);
		}
		
		return onlyInstance;
	}
	
	public List<PackagedObservationLifecycle> getCoreObservationLifecycles()
	{
		ArrayList<PackagedObservationLifecycle> returnList = new ArrayList<PackagedObservationLifecycle>(4);
		for (ObservationLifecycle lcycle : persistenceConfigService.getCoreObservationLifecycles())
		{
			// Every core lifecycle is wrapped here, because all of them are packaged by
			// definition.
			returnList.add(new PackagedObservationLifecycleImpl(lcycle));
		}
		return returnList;
	}
	
	//Get a stored instance with this id
	public ObservationLifecycle getObservationLifecycle(String id)
	{
		ObservationLifecycle lifecycle = persistenceConfigService.getObservationLifecycle(id);
		
		// Wrapping depends only on whether the requested id is in the core set captured at
		// construction.
		if (coreIds.contains(id))
		{
			return new PackagedObservationLifecycleImpl(lifecycle);
		}
		
		return lifecycle;
	}
	
	public ObservationLifecycle getDefaultLifecycle()
	{
		ObservationLifecycle lifecycle = persistenceConfigService.getDefaultLifecycle();
		
		// The same rule applies to the default: a core default comes back wrapped, and any other
		// comes back as stored.
		if (coreIds.contains(lifecycle.getId()))
		{
			return new PackagedObservationLifecycleImpl(lifecycle);
		}
		
		return lifecycle;
	}
	
	
}
