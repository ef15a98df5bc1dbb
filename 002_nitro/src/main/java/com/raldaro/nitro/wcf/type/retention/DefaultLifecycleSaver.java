/*
 * Manages the default observation lifecycle. It keeps one editable custom lifecycle, prepares it
 * as a copy of the current default, writes edited admin data back into it, and makes the result
 * the default. The constructor reads the default and the core lifecycles once. If the default is a
 * core lifecycle, the custom one is found by name; otherwise the default itself is the custom one.
 * getNewInstanceObject hands out the custom lifecycle refreshed by copyCurrentDefault, or a new
 * lifecycle if there is none. saveData then applies the purge age and the initial, scheduled and
 * generational rollups through updateRollup and updateTimeDuration, saves, and sets the default.
 */
package com.raldaro.nitro.wcf.type.retention;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.service.sl.interfaces.ServiceLocator;
import com.raldaro.nitro.service.sl.interfaces.persistence.TimeUnit;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.ConfigurableTimeDuration;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.DefaultLifecycleNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.DefaultRetentionPolicyDeletedException;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.DefaultRetentionPolicyNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.DuplicatePeriodAgeException;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.GenerationalRollup;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.IPersistenceConfigService;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecycleNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecycleUpdatedByOtherException;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.NoPeriodsForLifecycleException;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.ObservationLifecycle;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.PeriodsNotDivisibleException;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Rollup;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.ScheduledRollup;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.StorageConfigurationNotFoundException;
import com.raldaro.nitro.wcf.data.impl.TemporaryEditableAdminDataObject;
import com.raldaro.nitro.wcf.datasource.admin.AdminObjectSaver;
import com.raldaro.nitro.wcf.interfaces.AdminDataObjectInterface;
import com.raldaro.nitro.wcf.interfaces.exception.InvalidValueException;
import com.raldaro.nitro.wcf.interfaces.exception.SaveException;
import com.raldaro.nitro.wcf.interfaces.exception.config.DefaultLifeCycleDeleteException;
import com.raldaro.nitro.wcf.interfaces.exception.config.DefaultLifecycleCorruptedException;
import com.raldaro.nitro.wcf.interfaces.exception.config.GeneralRollupAgeNonEditableException;
import com.raldaro.nitro.wcf.interfaces.exception.config.GenerationalRollupCanNotBeDeletedException;
import com.raldaro.nitro.wcf.interfaces.exception.config.InitialRollupNullException;
import com.raldaro.nitro.wcf.interfaces.exception.config.NotObservationLifecycleException;
import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.Type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class DefaultLifecycleSaver extends AdminObjectSaver
{
	private static final LogCategory CAT = LogCategory.getInstance( DefaultLifecycleSaver.class );
	/**
	 * Looked up once in the constructor and shared by every method, so all reads and writes go to
	 * the same service.
	 */
	private IPersistenceConfigService persistenceConfigService;
	/**
	 * Single shared saver, created lazily by getInstance.
	 */
	private static DefaultLifecycleSaver myInstance;
	/**
	 * Id of the lifecycle that edits are written into. It is null until one is found by name or
	 * created by the first non-packaged save. Being static, it stays shared once set.
	 */
	private static String customLifecycleId;
	/**
	 * Core lifecycles captured at construction; copyCurrentDefault refuses to overwrite any target
	 * found in this collection.
	 */
	private Collection<ObservationLifecycle> core;
	
	/**
	 * Marks the custom lifecycle: the constructor searches for exactly this name, and
	 * getNewInstanceObject stamps it on whatever it returns.
	 */
	private static final String customObservationLifecycleName = "Custom Observation Lifecycle";
	
	
    
	private DefaultLifecycleSaver()
	{
		ServiceLocator locator = ServiceLocatorFactory.getLocator();
		persistenceConfigService = locator.getPersistenceConfigService();
		ObservationLifecycle defaultO = persistenceConfigService.getDefaultLifecycle();
		
		this.core = persistenceConfigService.getCoreObservationLifecycles();
		
		// Membership is decided by id equality, not object identity, because the default and the
		// core entries may be separate objects for the same lifecycle.
		boolean isDefaultCore = false;
		for (ObservationLifecycle lc : core)
		{
			if (lc.getId().equals(defaultO.getId()))
			{
				isDefaultCore = true;
				break;
			}
		}
		
		
		// With a core default, the custom lifecycle can only be recognised by name. The first
		// exact match wins, unnamed lifecycles are skipped, and if nothing matches the id keeps
		// its previous value.
		if (isDefaultCore)
		{
			//let's dig out the custom id, or indicate we don't have one
			for (Lifecycle lc : persistenceConfigService.getAllLifecycles())
			{
				String lcName = lc.getName();
				if (lcName != null)
				{
					if (lcName.equals(customObservationLifecycleName))
					{
						customLifecycleId = lc.getId();
						break;
					}
				}
			}
		}
		else
		{
			// A default that is not core must already be a user-edited lifecycle, so it is reused
			// directly as the custom one.
			customLifecycleId = defaultO.getId();
		}
	}
	
	/**
	 * The first call runs the constructor's service lookups; later calls return that same saver
	 * without refreshing the core list or the custom id.
	 */
	public static AdminObjectSaver getInstance()
	{		
		if (myInstance == null)
		{
			myInstance = new DefaultLifecycleSaver();
		}
		return myInstance;
	}
	
	@Override
	public Object getNewInstanceObject() throws DefaultLifecycleCorruptedException
	{
		// When a custom lifecycle exists, it is reloaded and overlaid with the active default's
		// settings, so an edit starts from what is in force now; otherwise a blank lifecycle comes
		// from the service.
		ObservationLifecycle oLifecycle = null;
		
		if (customLifecycleId != null)
		{
			oLifecycle = persistenceConfigService.getObservationLifecycle(customLifecycleId);
			copyCurrentDefault(oLifecycle, persistenceConfigService.getDefaultLifecycle());
		}
		else
		{
			oLifecycle = persistenceConfigService.createObservationLifecycle();
		}
		oLifecycle.setName(customObservationLifecycleName); //name the new instance custom
		// saveData updates the initial rollup in place, so an instance without one cannot be
		// edited and is reported as corrupted.
		if (oLifecycle.getInitialRollup() == null)
		{
			throw new DefaultLifecycleCorruptedException();
		}
		
		return oLifecycle;
	}
	
	
	
    /**
     * Copies purge age, initial rollup, scheduled rollups and the first two generational
     * granularities from srcCycle into targetCycle in place. It does nothing if either is null,
     * the target has no id, both have the same id (for example, the custom lifecycle is already
     * the default), the target is core, or the source has no initial rollup.
     */
    private void copyCurrentDefault(ObservationLifecycle targetCycle, ObservationLifecycle srcCycle)
    { 	
    	//perform null and ids checks on targetCycle and srcCycle right there.
    	if (targetCycle == null || srcCycle == null)
    		return;
    	
    	if (targetCycle.getId() == null)
    		return;
    	
    	if (targetCycle.getId().equals(srcCycle.getId()))
    		return;
    	
    	if (core.contains(targetCycle))
    		return;
    	
    	if (srcCycle.getInitialRollup() == null)
    	{
    		return;
    	}
    	
    	//end of checks
    	
    //purge age settings   	
 		if (srcCycle.getPurgeAge() == null && targetCycle.getPurgeAge() != null)
 		{
 			targetCycle.clearPurgeAge();
 		}
 		else if (srcCycle.getPurgeAge() != null)
 		{
 			ConfigurableTimeDuration purgeAge = null;
 			if (targetCycle.getPurgeAge() == null)
 			{
 				purgeAge = targetCycle.addPurgeAge();
 			}
 			else
 			{
 				purgeAge = targetCycle.getPurgeAge();
 			}
 			purgeAge.setDuration(srcCycle.getPurgeAge().getDuration());
 			purgeAge.setUnit(srcCycle.getPurgeAge().getUnit());
 		}
 		
		
 //initial rollup settings
 		ScheduledRollup init = targetCycle.getInitialRollup();
 		init.getAge().setDuration(srcCycle.getInitialRollup().getAge().getDuration());
 		init.getAge().setUnit(srcCycle.getInitialRollup().getAge().getUnit());
 		
 		init.getGranularity().setDuration(srcCycle.getInitialRollup().getGranularity().getDuration());
 		init.getGranularity().setUnit(srcCycle.getInitialRollup().getGranularity().getUnit());

//scheduled rollup
 		List<ScheduledRollup> targetSRollups = targetCycle.getScheduledRollups();
 		List<ScheduledRollup> srcSRollups = srcCycle.getScheduledRollups();
 		
 		//zap the rollups, and add them back with source values
 		
 			if (targetSRollups != null && !targetSRollups.isEmpty())
 			{
 				// The loop runs over a copy; if getScheduledRollups returns the live list,
 				// removing from it while iterating would throw ConcurrentModificationException.
 				for (ScheduledRollup targetSRollup : new ArrayList<ScheduledRollup>(targetSRollups))
 				{
 					targetCycle.removeScheduledRollup(targetSRollup);
 				}
 				
 			}
 			// Each source scheduled rollup adds one new target rollup in the same order, so the
 			// target ends with exactly the source's list.
 			if (srcSRollups != null && srcSRollups.size() > 0)
 			{
 				for (ScheduledRollup srcSRollup : srcSRollups)
 				{
 					ScheduledRollup rollup = targetCycle.addScheduledRollup();
 					rollup.getAge().setDuration(srcSRollup.getAge().getDuration());
 					rollup.getAge().setUnit(srcSRollup.getAge().getUnit());
 					rollup.getGranularity().setDuration(srcSRollup.getGranularity().getDuration());
 					rollup.getGranularity().setUnit(srcSRollup.getGranularity().getUnit());
 				}
 			}
 		
 
 			List<GenerationalRollup> targetRollups = targetCycle.getGenerationalRollups();
        	List<GenerationalRollup> srcRollups = srcCycle.getGenerationalRollups();
        	// Only the granularity durations at index 0 and 1 are copied; ages, units and any
        	// further entries stay as they are. Example: source with 3 and target with 2 copies
        	// indexes 0 and 1, while a list of 1 on either side skips the step.
        	if (targetRollups.size() < 2 || srcRollups.size() < 2)
        		return;
        	
        	targetRollups.get(0).getGranularity().setDuration(srcRollups.get(0).getGranularity().getDuration());
        	targetRollups.get(1).getGranularity().setDuration(srcRollups.get(1).getGranularity().getDuration());
    }
	/**
	 * Always throws, so the default lifecycle can never be deleted through this saver.
	 */
	@Override
	public void deleteData(Set<AdminDataObjectInterface> deletingObjects) throws SaveException
	{
		throw new DefaultLifeCycleDeleteException();
		
	}
	/**
	 * The edited type name chooses the path. "PackagedObservationLifecycle" applies no edits and
	 * only makes the instance the default. "ObservationLifecycle" applies every edited field,
	 * saves, then sets the default. Any other name is rejected with
	 * NotObservationLifecycleException.
	 */
	@Override
	public DataObject saveData(TemporaryEditableAdminDataObject editedObject) throws InvalidValueException, SaveException, NoPeriodsForLifecycleException, DuplicatePeriodAgeException, PeriodsNotDivisibleException, LifecycleNotFoundException, LifecycleUpdatedByOtherException, DefaultRetentionPolicyDeletedException, DefaultRetentionPolicyNotFoundException, DefaultLifecycleNotFoundException, StorageConfigurationNotFoundException, NotObservationLifecycleException, InitialRollupNullException, GenerationalRollupCanNotBeDeletedException
	{
		ObservationLifecycle instanceObject = null;

		Type defaultLifecycleType = editedObject.getType();
    	boolean isPackagedObservation = false;
		if (defaultLifecycleType.getName().equals("PackagedObservationLifecycle"))
    	{
    		isPackagedObservation = true;
    	}
		else if (!defaultLifecycleType.getName().equals("ObservationLifecycle"))
		{
			throw new NotObservationLifecycleException(defaultLifecycleType.getName());
		}
		
		instanceObject = (ObservationLifecycle) editedObject.getInstanceObject();
		try
		{
			if (!isPackagedObservation)
			{
				//first set the purge age ... 
				DataObject purgeAge = (DataObject)editedObject.get("purge_age", null);
				// A missing purge_age clears any existing one, and a duration of 0 also clears it.
				// Example: duration 0 with any unit leaves no purge age. Any other duration
				// updates the existing purge age, or a newly added one.
				if (purgeAge == null && instanceObject.getPurgeAge() != null)
				{
					instanceObject.clearPurgeAge();
				}
				else if (purgeAge != null)
					{
					Number timeDurationNumber = (Number)purgeAge.get("duration", null);
					if (timeDurationNumber.intValue() == 0)
					{
						instanceObject.clearPurgeAge();
					}
					else
					{
						ConfigurableTimeDuration timeDuration = instanceObject.getPurgeAge();
						if (timeDuration == null)
							timeDuration = instanceObject.addPurgeAge();
						this.updateTimeDuration(timeDuration, purgeAge);
					}
					
				}
			
				// The initial rollup is mandatory; without it the edit is rejected before anything
				// else is changed.
				DataObject initialRollup = (DataObject)editedObject.get("initial_rollup", null);
				if (initialRollup == null)
				{
					throw new InitialRollupNullException();
				}
				ScheduledRollup rollup = instanceObject.getInitialRollup();
				
				updateRollup(rollup, initialRollup);
				
				@SuppressWarnings("unchecked")
				Collection<DataObject> scheduledRollups = (Collection<DataObject>) editedObject.get("scheduled_rollups", null);
				// Existing scheduled rollups are all removed, then rebuilt from the edited
				// collection in its order, so omitted entries disappear. Removal iterates over a
				// copy for the same reason as in copyCurrentDefault.
				if (instanceObject.getScheduledRollups() != null)
				{
					List<ScheduledRollup> copyRollups = new ArrayList<ScheduledRollup>(4);
					copyRollups.addAll(instanceObject.getScheduledRollups());
					for (ScheduledRollup sRollup : copyRollups)
					{
						instanceObject.removeScheduledRollup(sRollup);
					}
					
				}
				
				//walk across the scheduled rollups
				if (scheduledRollups != null && scheduledRollups.size() > 0)
				{
					for (DataObject scheduledRollup : scheduledRollups)
					{
						updateRollup(instanceObject.addScheduledRollup(), scheduledRollup);
					}
				}
				
				// Generational rollups cannot be added or removed, so the edited list must match
				// the instance's count and is paired with it by index. Example: 2 on the instance
				// and 1 edited throws GenerationalRollupCanNotBeDeletedException.
				List<DataObject> generationalRollups = (List<DataObject>) editedObject.get("generational_rollups", null);
				if (generationalRollups == null || generationalRollups.size() != instanceObject.getGenerationalRollups().size())
				{
					throw new GenerationalRollupCanNotBeDeletedException();
				}
				
				
				int i = 0;
				for (GenerationalRollup gRollup : instanceObject.getGenerationalRollups())
				{
					DataObject editedGenerationalRollup = generationalRollups.get(i);
					gRollup = updateRollup(gRollup, editedGenerationalRollup);
					i++;
				}
				
				// The saved object returned by the service replaces the local one. The first save
				// of a new lifecycle records its id, so later getNewInstanceObject calls reuse it
				// instead of creating another.
				instanceObject = persistenceConfigService.saveObservationLifecycle(instanceObject);
				if (customLifecycleId == null)
				{
					customLifecycleId = instanceObject.getId();
				}
			}
			
			persistenceConfigService.setDefaultLifecycle(instanceObject);
			
			// The default is re-read from the service so the returned data object shows the stored
			// state; a packaged default is wrapped again so it matches the requested type.
			ObservationLifecycle currentLifecycle = persistenceConfigService.getDefaultLifecycle();
			return this.getDataSource().createDataObject((isPackagedObservation ? new PackagedObservationLifecycleImpl(currentLifecycle) : currentLifecycle), defaultLifecycleType);
		}
		catch(SaveException se)
		{
			throw se;
		}
		catch(InvalidValueException ie)
		{
			throw ie;
		}
	}

	/**
	 * Copies age and granularity from data into the rollup in place and returns the same rollup,
	 * or null with no change when the rollup is null. A generational rollup's age must equal the
	 * edited duration and unit name, otherwise GeneralRollupAgeNonEditableException. Example:
	 * existing duration 7, edited 14 throws. Only its granularity can change.
	 */
	private <T extends Rollup> T updateRollup(T originalRollup, DataObject data) throws SaveException, GeneralRollupAgeNonEditableException, GeneralRollupAgeNonEditableException
	{
		if (originalRollup == null)
			return null;
		
		//the original rollup contains the initial rollup in the case of "this is the top level rollup" mode
		DataObject eObject = (DataObject)data.get("age", null);
		
		ConfigurableTimeDuration instanceDuration = (ConfigurableTimeDuration) originalRollup.getAge();
		if (originalRollup instanceof GenerationalRollup)
		{
			//the age can't change on the generational rollups, so check old against new
			//if it is equal, ignore the value 
			Number numObject = (Number)eObject.get("duration", null);
			if (instanceDuration.getDuration() != numObject.intValue())
			{
				throw new GeneralRollupAgeNonEditableException();
			}
			DataObject timeUnit = (DataObject)eObject.get("time_unit", null);
			if (!instanceDuration.getUnit().name().equals((String) timeUnit.get("name", null)))
			{
				throw new GeneralRollupAgeNonEditableException();
			}	
			
		}
		else
		{
			updateTimeDuration(instanceDuration, eObject);
		}
		
		
		eObject = (DataObject)data.get("granularity", null);
		instanceDuration = (ConfigurableTimeDuration) originalRollup.getGranularity();
		updateTimeDuration(instanceDuration, eObject);
		
		return originalRollup;
	}

	
	/**
	 * Reads "duration" as a Number truncated by intValue (2.9 becomes 2) and the unit from the
	 * "name" of the "time_unit" object. Each field is written only when it differs. Enum.valueOf
	 * throws IllegalArgumentException for a name that is not a TimeUnit constant.
	 */
	private ConfigurableTimeDuration updateTimeDuration(ConfigurableTimeDuration instanceDuration, DataObject eObject)
	{
		Number timeDurationNumber = (Number)eObject.get("duration", null);
		int timeDuration = timeDurationNumber.intValue();
		
		DataObject timeUnit = (DataObject)eObject.get("time_unit", null);
		String unitName = (String) timeUnit.get("name", null);
		if (instanceDuration.getDuration() != timeDuration)
		{
			instanceDuration.setDuration(timeDuration);
		}
		TimeUnit tUnit = instanceDuration.getUnit();
		if (tUnit == null || !tUnit.name().equals(unitName))
		{
			instanceDuration.setUnit(Enum.valueOf(TimeUnit.class, unitName));
		}
		
		return instanceDuration;
	}
	
}
