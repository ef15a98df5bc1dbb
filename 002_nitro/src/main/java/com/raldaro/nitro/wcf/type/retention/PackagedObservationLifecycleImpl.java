/*
 * Passes every ObservationLifecycle call straight to a wrapped lifecycle, adding only the
 * PackagedObservationLifecycle marker type. saveData and ObservationLifecycleService use it to
 * label core lifecycles. Setters, rollup changes and purge-age changes all reach the wrapped
 * object, so wrapping changes the type callers see, not what can be modified.
 */
package com.raldaro.nitro.wcf.type.retention;

import com.raldaro.nitro.service.sl.interfaces.persistence.config.ConfigurableTimeDuration;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.GenerationalRollup;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.ObservationLifecycle;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.ScheduledRollup;

import java.util.List;

public class PackagedObservationLifecycleImpl implements PackagedObservationLifecycle
{
	/**
	 * Wrapped lifecycle, stored as given; a null here surfaces as a NullPointerException on the
	 * first delegated call.
	 */
	private ObservationLifecycle instance;

	
	public PackagedObservationLifecycleImpl(ObservationLifecycle instance)
	{
		this.instance = instance;
	}
	

	@Override
	public String getVersionID()
	{
		return instance.getVersionID();
	}

	@Override
	public String getName()
	{
		return instance.getName();
	}

	@Override
	public String getId()
	{
		return instance.getId();
	}

	@Override
	public void setName(String name)
	{
		instance.setName(name);
	}

	@Override
	public boolean isPublic()
	{
		return instance.isPublic();
	}

	@Override
	public void setPublic(boolean isPublic)
	{
		instance.setPublic(isPublic);
	}

	@Override
	public ScheduledRollup getInitialRollup()
	{
		return instance.getInitialRollup();
	}

	@Override
	public List<GenerationalRollup> getGenerationalRollups()
	{
		// The returned lists come from the wrapped lifecycle, so changes made through them are
		// changes to that lifecycle.
		return instance.getGenerationalRollups();
	}

	@Override
	public List<ScheduledRollup> getScheduledRollups()
	{
		return instance.getScheduledRollups();
	}

	@Override
	public ScheduledRollup addScheduledRollup()
	{
		return instance.addScheduledRollup();
	}

	@Override
	public void removeScheduledRollup(ScheduledRollup rollup)
	{
		instance.removeScheduledRollup(rollup);
	}


	@Override
	public ConfigurableTimeDuration getPurgeAge()
	{
		return instance.getPurgeAge();
	}


	@Override
	public void clearPurgeAge()
	{
		instance.clearPurgeAge();
	}


	@Override
	public ConfigurableTimeDuration addPurgeAge()
	{
		return instance.addPurgeAge();
	}
}
